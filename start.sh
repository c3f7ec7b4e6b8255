#!/usr/bin/env bash
# Builds the app, starts the stand-in servlet on 127.0.0.1:8765 and opens the app in the
# MicroEmulator window; ScrapBook.jad's Server-URL points the app at that servlet.
# Arguments go to Java, e.g. -Dmicrophone.file=clip.amr -Dcamera.file=photo.png for the
# stand-in microphone and camera.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
java stubs/servlet/ScrapServlet.java 8765 &
servlet=$!
trap 'kill $servlet' EXIT
java "$@" -cp "target/ScrapBook.jar:$(cat target/emulator.classpath)" org.microemu.app.Main IxneLia.ScrapMIDlet --propertiesjad ScrapBook.jad
