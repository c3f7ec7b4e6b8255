/*
 * Turns numbered UI actions into screen changes, local attachment handling and HTTP requests to
 * the scrap server, then routes each server reply to a handler that updates screens and record
 * stores. handleAction starts each request by building a query string on
 * ScrapScreens.getServerUrl(), tagging a new RequestThread with a request code and showing the
 * progress bar and cancel button. The thread posts the request, keeps the session cookie in
 * ScrapScreens.sessionCookie, and passes the reply text and code to handleResponse, which
 * dispatches to the parsing methods. Replies that start with an "M" element carry a message for
 * the message box. Downloaded attachments are written back into the "Scraps" record store on a
 * separate thread.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds the pending attachment and the most recent request thread, which handleAction and
 * handleResponse share, so one instance serves all screens.
 */
public final class ServerActions {
    
    /**
     * Attachment kind sent as the T parameter: "0" for none, "1" after a camera capture (case 26)
     * and "2" after an audio recording (case 33).
     */
    public String uploadType;
    /**
     * Raw bytes of the last captured image or recording; case 23 appends them after the message
     * text in the request body.
     */
    public byte[] attachment;
    /**
     * Latest request started by handleAction; case 5 cancels this one, and each new request
     * replaces it without stopping the old one.
     */
    public RequestThread requestThread;

    public ServerActions() {
        this.requestThread = null;
        this.uploadType = "0";
        this.attachment = null;
    }

    /**
     * Dispatches one action id, either to switch screens or to start a background request; ids
     * with no case, such as 6, do nothing. Request cases return before any network work when their
     * input checks fail. Results arrive later through handleResponse on the request thread.
     */
    public final void handleAction(int actionId) {
        Scene scene;
	switch (actionId) {
            case 3:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getLoginScreen());
		break;
            case 16:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getWriteScreen());
		break;
            case 17:
                ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getSearchScreen());
		break;
            case 21:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getFriendsScreen());
		break;
            case 28:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getScrapsScreen());
		break;
            case 24:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getFriendsScreen());
		break;
            case 32:
		ScrapScreens.getDisplay().setCurrent(ScrapScreens.getAudioRecorder());
		break;
            case 33:
		// The recorder's audioData is null until something has been recorded, so nothing changes
		// on the write screen in that case.
		this.attachment = ScrapScreens.getAudioRecorder().audioData;
		if (this.attachment != null) {
                    PagedList wf = (PagedList) ScrapScreens.getWriteScreen().findWidget("Form");
                    // The write form holds the text row at index 0 and at most one attachment
                    // preview at index 1, so an existing preview is removed before the new one is
                    // added.
                    if (wf.size() == 2) {
                        wf.removeItem(1);
                    }
                    this.uploadType = "2";
                    Image recordingIcon = ScrapScreens.soundIcon;
                    // The sound icon is shown as the preview, sized to the form's cell width and
                    // the icon's own height.
                    ImageLabel icon = new ImageLabel(recordingIcon, null, wf.cellSize, recordingIcon.getHeight());
                    wf.addItem(icon);
		}
		break;
            case 26:
		// Takes the captured image bytes and stops the camera before leaving its screen; with no
		// capture, only the return to the main canvas happens.
		this.attachment = ScrapScreens.getCameraCapture().imageData;
		ScrapScreens.getCameraCapture().stop();
		if (this.attachment != null) {
                    PagedList wf = (PagedList) ScrapScreens.getWriteScreen().findWidget("Form");
                    if (wf.size() == 2) {
                        wf.removeItem(1);
                    }
                    System.out.println("byteImage.length:" + this.attachment.length);
                    // The captured bytes are decoded into the preview, so a capture that is not a
                    // valid image throws here and the display switch below is skipped.
                    Image sketchIcon = Image.createImage(this.attachment, 0, this.attachment.length);
                    System.out.println("Form Heightt:" + wf.getHeight());
                    ImageLabel icon = new ImageLabel(sketchIcon, null, sketchIcon.getWidth(), sketchIcon.getHeight());
                    wf.addItem(icon);
                    this.uploadType = "1";
		}
		// The camera capture was shown through Display.setCurrent, so the main canvas must be made
		// current again to bring back the scenes.
		ScrapScreens.getDisplay().setCurrent(ScrapScreens.getMainCanvas());
		break;
            case 22:
		ScrapScreens.getDisplay().setCurrent(ScrapScreens.getCameraCapture());
		// The capture screen is made current before the camera starts, so the viewfinder appears
		// on a visible screen.
		ScrapScreens.getCameraCapture().start();
		break;
            case 19:
                // Search: closes the popup and sends the nick typed in row 0 of the current form;
                // request code 19 routes the reply to handleSearch.
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                scene.findWidget("Popup").setSelected(false);
                ScrapScreens.getCancelButton().setPosition(27, 95);
                PagedList f1 = (PagedList) scene.findWidget("Form");
                ListItem nickItem = f1.getItem(0);
                // The nick is appended to the query unencoded, so characters with meaning in a URL
                // go to the server as typed.
                String searchData = "?F=S&N=" + nickItem.data;
                String searchServer = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(searchServer + searchData, null, ScrapScreens.sessionCookie);
                this.requestThread.requestCode = 19;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                // The progress bar and cancel button stay up until handleResponse or saveRecord
                // hides them, or until case 5 cancels.
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            case 13:
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                // Login always reads the nick and password from rows 0 and 1 of the login screen
                // form, whichever scene is current.
                f1 = (PagedList) ScrapScreens.getLoginScreen().findWidget("Form");
                ListItem nk = f1.getItem(0);
                ListItem pwd = f1.getItem(1);
                String nick = (String) nk.data;
                String password = (String) pwd.data;
                // An empty field is reported through handleResponse with code -1, which takes its
                // default branch and shows the text after "%M%" in the message box, without any
                // network request.
                if (nick.length() == 0 || password.length() == 0) {
                    handleResponse(-1, "%M% nick or passowrd cannot be empty");
                    return;
                }
                if (nick.indexOf(' ') != -1 || password.indexOf(' ') != -1) {
                    handleResponse(-1, "%M%spaces are not allowed in nick or password");
                    return;
                }
                ScrapScreens.getCancelButton().setPosition(27, 95);
                // Nick and password go in the query of a POST; the logged URL in performRequest
                // stops at the '?', so they are not printed.
                String loginData = "?F=L&N=" + nick + "&P=" + password;
                String loginServer = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(loginServer + loginData, null, ScrapScreens.sessionCookie);
                // Code 13 makes handleResponse pass the reply to handleLogin, which stores the
                // credentials on success.
                this.requestThread.requestCode = 13;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            case 14:
                // Registration closes the login popup and checks the same two fields the same way
                // as login.
                ScrapScreens.getLoginScreen().findWidget("Popup").setSelected(false);
                ScrapScreens.getCancelButton().setPosition(27, 95);
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                f1 = (PagedList) ScrapScreens.getLoginScreen().findWidget("Form");
                nk = f1.getItem(0);
                pwd = f1.getItem(1);
                nick = (String) nk.data;
                password = (String) pwd.data;
                if (nick.length() == 0 || password.length() == 0) {
                    handleResponse(-1, "%M% nick or passowrd cannot be empty");
                    return;
                }
                if (nick.indexOf(' ') != -1 || password.indexOf(' ') != -1) {
                    handleResponse(-1, "%M%spaces are not allowed in nick or password");
                    return;
                }
                String regData = "?F=R&N=" + nick + "&P=" + password;
                String regServer = ScrapScreens.getServerUrl();
                // No request code is set here, so it keeps the int default 0, and handleResponse
                // handles the reply in its default branch by showing any "M" message.
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(regServer + regData, null, ScrapScreens.sessionCookie);
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            case 4:
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                // Closes the message box on whichever scene is current.
                scene.selectWidget("MessageBox", false);
		break;
            case 11:
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                // Closes the popup menu on the current scene.
                scene.selectWidget("Popup", false);
		break;
            case 18:
            case 1:
                ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getScrapsScreen());
		break;
            case 25: {
                // Opens the selected scrap: its text is rewrapped into the reply screen, then an
                // image or sound attachment is shown from memory or downloaded.
                ScrollList messageTxt = (ScrollList) ScrapScreens.getReplyScreen().findWidget("Form");
                PagedList sf = (PagedList) ScrapScreens.getScrapsScreen().findWidget("Form");
                // With no scraps in the list there is no selection to open, so nothing happens.
                if (sf.size() == 0) {
                    return;
                }
                NoteItem p = (NoteItem) sf.getSelectedItem();
                Font fnt = p.plainFont;
                // Each wrapped line becomes one label, one font height tall, so the reply list
                // scrolls line by line.
                int linesize = fnt.getHeight();
                int lineWidth = messageTxt.getWidth();
                if (p.text != null) {
                    Vector lines = AppUtils.wrapWords(p.text, lineWidth, messageTxt.getHeight(), fnt);
                    messageTxt.clear();
                    for (int ln = 0; ln < lines.size(); ++ln) {
                        String lt = (String) lines.elementAt(ln);
                        ImageLabel l = new ImageLabel(null, lt, messageTxt.getWidth(), linesize);
                        l.currentFont = fnt;
                        messageTxt.addItem(l);
                    }
                }
                ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getReplyScreen());
                String scrapId = (String) p.data;
                int scrapType = p.type;
                // Type 0 has no attachment, so the text alone is the whole scrap.
                if (scrapType == 0) {
                    return;
                }
                // attachment already downloaded: show it without asking the server again
                if (p.attachment != null) {
                    if (scrapType == 1) {
                        byte[] byteArray = p.attachment;
                        Image image = Image.createImage(byteArray, 0, byteArray.length);
                        ImageLabel icon = new ImageLabel(image, null, image.getWidth(), image.getHeight());
                        messageTxt.addItem(icon);
                        messageTxt.setSecondaryText("", -1);
                        ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getReplyScreen());
                    } else if (scrapType == 2) {
                        // Integer division rounds down; a 5000-byte recording shows as "size:4
                        // kb", and one under 1024 bytes as "size:0 kb".
                        int sizeinkb = p.attachment.length / 1024;
                        String extra = "size:" + sizeinkb + " kb";
                        ImageLabel l = new ImageLabel(ScrapScreens.soundIcon, extra, messageTxt.getWidth(), ScrapScreens.soundIcon.getHeight());
                        messageTxt.addItem(l);
                        // The secondary key labelled "Listen" carries action 32, which opens the
                        // audio recorder already loaded with this recording.
                        messageTxt.setSecondaryText("Listen", 32);
                        ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getReplyScreen());
                        ScrapScreens.getAudioRecorder().setAudioData(p.attachment);
                    }
                    ScrapScreens.getMainCanvas().refresh();
                    return;
                }
                // The attachment is fetched by scrap id; code 35 sends the reply to saveImage and
                // code 34 to saveSound, both of which also cache it in the record store.
                String scrapData = "?F=D&I=" + scrapId;
                String serverUrl = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(serverUrl + scrapData, null, ScrapScreens.sessionCookie);
                // A type other than 1 or 2 leaves the request code at 0, so the reply takes
                // handleResponse's default branch.
                if (scrapType == 1) {
                    this.requestThread.requestCode = 35;
                } else if (scrapType == 2) {
                    this.requestThread.requestCode = 34;
                }
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                // The progress bar is shown on the reply screen, which was made current above.
                Scene scene2 = ScrapScreens.getReplyScreen();
                ScrapScreens.getCancelButton().setPosition(27, 95);
                scene2.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            }
            case 8:
                // Asks the MIDlet runtime to end the application.
                ScrapScreens.getMidlet().notifyDestroyed();
		break;
            case 2:
                ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getFriendsScreen());
		break;
            case 12:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getHomeScreen());
		break;
            case 15:
		ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getHomeScreen());
		break;
            case 9:
                ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getAboutScreen());
		break;
            case 27: {
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                ScrapScreens.getCancelButton().setPosition(27, 95);
                // Requests the friends list; code 27 routes the reply to handleFriends, which
                // rebuilds the "Friends" store and the list.
                String gf = "?F=C";
                String serverUrl = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(serverUrl + gf, null, ScrapScreens.sessionCookie);
                this.requestThread.requestCode = 27;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            }
            case 20:
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                f1 = (PagedList) scene.findWidget("Form");
                // Row 0 of the search form is the nick input that handleSearch keeps at the top,
                // so only rows below it are users that can be added.
                if (f1.selectedIndex == 0) {
                    return;
                }
                ScrapScreens.getCancelButton().setPosition(27, 95);
                // The selected row's data is the user id that handleSearch stored; code 20 routes
                // the reply to handleFriendResponse.
                String frnData = "?F=A&U=" + (String) f1.getSelectedItem().data;
                String frnServer = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(frnServer + frnData, null, ScrapScreens.sessionCookie);
                this.requestThread.requestCode = 20;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            case 5:
                System.out.println("cancelled");
		scene = (Scene) ScrapScreens.getMainCanvas().screen;
		scene.selectWidget("ProgressBar", false);
		ScrapScreens.getCancelButton().hide();
		// The flag only stops the reply from being handled; the HTTP exchange on the thread still
		// runs to the end.
		this.requestThread.cancel();
		break;
            case 23: {
                // Sends a scrap to the friend selected on the friends screen, with the text from
                // row 0 of the current form and any pending attachment.
                scene = (Scene) ScrapScreens.getMainCanvas().screen;
                scene.findWidget("Popup").setSelected(false);
                ScrapScreens.getCancelButton().setPosition(27, 95);
                f1 = (PagedList) scene.findWidget("Form");
                ListItem msgItem = f1.getItem(0);
                PagedList frnForm = (PagedList) ScrapScreens.getFriendsScreen().findWidget("Form");
                ListItem fnItem = frnForm.getSelectedItem();
                String frn = (String) fnItem.data;
                PagedList wf = (PagedList) ScrapScreens.getWriteScreen().findWidget("Form");
                // A write form with a single row has no attachment preview, so the type is sent as
                // "0".
                if (wf.size() == 1) {
                    this.uploadType = "0";
                }
                // A null text is sent as an empty string, which writeUTF needs since it cannot
                // take null.
                String msg = (String) msgItem.data;
                if (msg == null) {
                    msg = "";
                }
                // The body is writeUTF output, a two-byte length followed by the modified UTF-8
                // text, and then the raw attachment bytes; "hi" with a 300-byte image gives 2 + 2
                // + 300 = 304 bytes.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                byte[] byteArray = null;
                int imageLength = 0;
                try {
                    System.out.println("body:" + msg);
                    dos.writeUTF(msg);
                    if (this.attachment != null) {
                        System.out.println("byteData.length:" + this.attachment.length);
                        imageLength = this.attachment.length;
                        dos.write(this.attachment, 0, this.attachment.length);
                    }
                    byteArray = os.toByteArray();
                    dos.flush();
                    dos.close();
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String sendData = "?F=Z&U=" + frn + "&B=" + msg.length() + "&I=" + imageLength + "&T=" + this.uploadType;
                String serverUrl = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(serverUrl + sendData, byteArray, ScrapScreens.sessionCookie);
                // Code 24 has no case in handleResponse, so the reply is shown through its default
                // message branch.
                this.requestThread.requestCode = 24;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                scene.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
                // Asks the VM to reclaim the stream buffers now that the body array holds the
                // data.
                System.gc();
		break;
            }
            case 29:
                // Refreshing the scrap list uses code 29, which makes handleScrapList replace both
                // the list and the "Scraps" store.
                Scene scene2 = ScrapScreens.getScrapsScreen();
                String req = "?F=V";
                String serverUrl = ScrapScreens.getServerUrl();
                this.requestThread = new RequestThread();
                this.requestThread.setRequest(serverUrl + req, null, ScrapScreens.sessionCookie);
                this.requestThread.requestCode = 29;
                this.requestThread.setPriority(Thread.MAX_PRIORITY);
                this.requestThread.start();
                ScrapScreens.getCancelButton().setPosition(27, 95);
                scene2.selectWidget("ProgressBar", true);
                ScrapScreens.getCancelButton().show();
		break;
            case 6:
		break;
            case 30:
                // Clears the saved scraps and the on-screen list together, so the two stay in
                // step.
                AppUtils.deleteStore("Scraps");
                ScrollList mainForm = (ScrollList) ScrapScreens.getScrapsScreen().findWidget("Form");
                mainForm.clear();
                ScrapScreens.getScrapsScreen().refresh();
                break;
            case 7:
		// Sum of the counters that performRequest updates for every request body sent and reply
		// read.
		int size = ScrapScreens.bytesReceived + ScrapScreens.bytesSent;
                ScrapScreens.getMessageBox().text = "Bytes Transfered: " + size;
		ScrapScreens.getHomeScreen().selectWidget("MessageBox", true);
		break;
            case 0:
		((Scene) ScrapScreens.getMainCanvas().screen).selectWidget("Popup", true);
		break;
            case 10:
		scene = (Scene) ScrapScreens.getMainCanvas().screen;
		ScrollList pt = (ScrollList) scene.findWidget("Popup");
		pt.activateSelected();
		break;
	}
    }

    /**
     * Handles a downloaded recording: an "%M" reply is shown as a message, and any other reply is
     * cached with the selected scrap, decoded and shown on the reply screen.
     */
    private void saveSound(String response) {
	Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
	// A reply such as "%M%Exception." starts with "%M", and substring(3) leaves "Exception." for
	// the message box; a reply shorter than two characters would make substring(0, 2) throw.
	if (response.substring(0, 2).compareTo("%M") == 0) {
            ScrapScreens.getCancelButton().hide();
            scene.selectWidget("ProgressBar", false);
            ScrapScreens.getMessageBox().text = response.substring(3, response.length());
            scene.selectWidget("MessageBox", true);
            return;
	}
        PagedList pl = (PagedList) ScrapScreens.getScrapsScreen().findWidget("Form");
	NoteItem ni = (NoteItem) pl.getSelectedItem();
	ScrapScreens.getCancelButton().statusText = "Saving...";
        
	// Rebuilds the scrap's record in the seven-field '#' layout written by handleScrapList, with
	// the still-encoded reply added as the last field.
	StringBuffer strb = new StringBuffer();
        strb.append((String) ni.data).append("#").append(ni.date).append("#").append(ni.frn).
                             append("#").append(ni.text).append("#").append(ni.admin).append("#").append(ni.user).
                             append("#").append(ni.type).append("#").append(response);
        String str = strb.toString();
        
        // The store write runs on its own thread, and that thread hides the progress bar when it
        // ends.
        saveRecord(ni.recordId, str.getBytes());
        
        // The reply text is decoded by ByteCodec into the audio bytes that are kept on the
        // NoteItem, so reopening the scrap in case 25 needs no new request.
        byte[] sound = ByteCodec.decode(response);
        ni.attachment = sound;
	int sizeinkb = ni.attachment.length / 1024;
	ScrollList replyForm = (ScrollList) ScrapScreens.getReplyScreen().findWidget("Form");
	replyForm.addItem(new ImageLabel(ScrapScreens.soundIcon, "size:" + sizeinkb + " kb", replyForm.getWidth(), ScrapScreens.soundIcon.getHeight()));
        replyForm.setSecondaryText("Listen", 32);
        // Loads the recorder so that the "Listen" key (action 32) plays this recording.
        ScrapScreens.getAudioRecorder().setAudioData(sound);
	ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getReplyScreen());
	ScrapScreens.getMainCanvas().refresh();
    }

    /**
     * Handles a downloaded image the same way as saveSound: messages go to the message box, and
     * data is cached in the store, decoded, scaled and shown.
     */
    private void saveImage(String response) {
	Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
	if (response.substring(0, 2).compareTo("%M") == 0) {
            // Again the reply is assumed to be at least three characters long, with the message
            // starting after "%M%".
            ScrapScreens.getMessageBox().text = response.substring(3, response.length());
            ScrapScreens.getCancelButton().hide();
            scene.selectWidget("ProgressBar", false);
            scene = (Scene) ScrapScreens.getMainCanvas().screen;
            scene.selectWidget("MessageBox", true);
            return;
	}
	ScrollList replyForm = (ScrollList) ScrapScreens.getReplyScreen().findWidget("Form");
        PagedList pl = (PagedList) ScrapScreens.getScrapsScreen().findWidget("Form");
	NoteItem ni = (NoteItem) pl.getSelectedItem();
	ScrapScreens.getCancelButton().statusText = "Saving...";
	// Same record layout as in saveSound, with the encoded image as the last field.
	StringBuffer strb = new StringBuffer();
        strb.append((String) ni.data).append("#").append(ni.date).append("#").append(ni.frn).
                             append("#").append(ni.text).append("#").append(ni.admin).append("#").append(ni.user).
                             append("#").append(ni.type).append("#").append(response);
        String str = strb.toString();
        
        saveRecord(ni.recordId, str.getBytes());
        
        // Image.createImage throws if the decoded bytes are not a valid image, leaving the scrap's
        // record already overwritten.
        byte[] resp = ByteCodec.decode(response);
        Image msgImage = Image.createImage(resp, 0, resp.length);
        Font fnt = ni.plainFont;
        int linesize = fnt.getHeight();
        int formWidth = replyForm.getWidth();
        // shrink wide images to the form, keeping the height a whole number of text lines
	if (formWidth < msgImage.getWidth()) {
            int formHeight = replyForm.getHeight();
            // The height is rounded down to whole text lines: a 100-pixel form with 14-pixel lines
            // fits 7 lines, so the image is scaled to 98 pixels high.
            int numOfLinesPossible = formHeight / linesize;
            formHeight = numOfLinesPossible * linesize;
            msgImage = AppUtils.scaleImage(msgImage, formWidth, formHeight);
	}
	Image ip = ni.icon;
	// The list icon is replaced by a copy of the picture scaled to the old icon's size, so the
	// scrap list shows a thumbnail.
	ni.icon = AppUtils.scaleImage(msgImage, ip.getWidth(), ip.getHeight());
        // Cached bytes let case 25 show the image later without downloading it again.
        ni.attachment = resp;
        System.gc();
        ImageLabel icon = new ImageLabel(msgImage, null, msgImage.getWidth(), msgImage.getHeight());
        replyForm.addItem(icon);
	replyForm.setSecondaryText("",-1);
        System.gc();
	ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getReplyScreen());
    }

    /**
     * Handles the reply to an add-friend request: "0" and "1" become fixed messages, and "2"
     * copies the selected search result into the friends list. Other replies change nothing.
     */
    private static void handleFriendResponse(String lastMessage) {
        Vector v = null;
        // The reply is split on '%' and element 0 holds the code compared with "M".
        v = AppUtils.splitString(lastMessage, "%");
        String code = (String) v.elementAt(0);
        if (code.compareTo("M") == 0) {
            String message = (String) v.elementAt(1);
            if (message.compareTo("0") == 0) {
                Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
                ScrapScreens.getMessageBox().text = "Server Error";
                scene.selectWidget("MessageBox", true);
                return;
            }
            if (message.compareTo("1") == 0) {
                Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
                ScrapScreens.getMessageBox().text = "Already a friend";
                scene.selectWidget("MessageBox", true);
                return;
            }
            // On success the friend is stored through ScrapScreens.addFriend as "id#nick", and the
            // same ImageLabel, now with the friend icon, is added to the friends list.
            if (message.compareTo("2") == 0) {
                ScrollList searchList = (ScrollList) ScrapScreens.getSearchScreen().findWidget("Form");
                ImageLabel selectedItem = (ImageLabel) searchList.getSelectedItem();
                String userData = selectedItem.data + "#" + selectedItem.text;
                ScrapScreens.addFriend(userData);
                ScrollList list = (ScrollList) ScrapScreens.getFriendsScreen().findWidget("Form");
                selectedItem.icon = ScrapScreens.friendsIcon;
                list.addItem(selectedItem);
                Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
                ScrapScreens.getMessageBox().text = "User added successfully";
                scene.selectWidget("MessageBox", true);
            }
        }
    }

    /**
     * Replaces the scrap list from a "D" reply whose element 1 is the count and element 2 the
     * '$'-separated scraps; an "M" reply is shown as a message instead.
     */
    private static void handleScrapList(String lastMessage) {
        System.out.println("Response:" + lastMessage);
        String nbr = null;
        Vector v = null;
        String str = "";
        v = AppUtils.splitString(lastMessage, "%");
        str = (String) v.elementAt(0);
        System.out.println("str:" + str);
        if (str.compareTo("M") == 0) {
            Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
            String message = (String) v.elementAt(1);
            ScrapScreens.getMessageBox().text = message;
            scene.selectWidget("MessageBox", true);
            return;
        }
        // Element 1 must parse as an integer, and the '$' split must yield at least that many
        // entries, otherwise parseInt or elementAt throws.
        if (str.compareTo("D") == 0) {
            nbr = (String) v.elementAt(1);
            int scrapCount = Integer.parseInt(nbr);
            System.out.println("total scraps:" + scrapCount);
            String aScrap = (String) v.elementAt(2);
            Vector scrapVector = AppUtils.splitString(aScrap, "$");
            PagedList scrapList = (PagedList) ScrapScreens.getScrapsScreen().findWidget("Form");
            // The store and the list are emptied before the loop, so after a full run they hold
            // exactly the scraps in this reply.
            AppUtils.deleteStore("Scraps");
            scrapList.clear();
            for (int i = 0; i < scrapCount; ++i) {
                String id = null;
                String strDate = "";
                String frn = "";
                String label;
                String admin = "";
                String user = "";
                String type = "";
                // Each scrap has seven '#' fields: id, date, friend, text, admin, user and type,
                // where type must be a number.
                Vector item = AppUtils.splitString((String) scrapVector.elementAt(i), "#");
                id = (String) item.elementAt(0);
                strDate = (String) item.elementAt(1);
                frn = (String) item.elementAt(2);
                label = (String) item.elementAt(3);
                admin = (String) item.elementAt(4);
                user = (String) item.elementAt(5);
                type = (String) item.elementAt(6);
                int scrapType = Integer.parseInt(type);
                StringBuffer strb = new StringBuffer();
                // The trailing '#' leaves an empty last field, which saveImage and saveSound later
                // fill with the encoded attachment.
                strb.append(id).append("#").append(strDate).append("#").append(frn).append("#").append(label).
                                     append("#").append(admin).append("#").append(user).append("#").append(scrapType).append("#");
                String record = strb.toString();
                // The returned record id is kept on the NoteItem so that saveRecord can overwrite
                // this same record.
                int recordId = AppUtils.appendRecord("Scraps", record.getBytes());
                int width = scrapList.getWidth();
                Image icon = null;
                // The type picks the icon: 0 pencil, 1 camera, 2 sound; any other value leaves the
                // icon null.
                if (scrapType == 0) {
                    icon = ScrapScreens.pencilSmallIcon;
                } else if (scrapType == 1) {
                    icon = ScrapScreens.cameraIcon;
                } else if (scrapType == 2) {
                    icon = ScrapScreens.soundIcon;
                }
                NoteItem pi = new NoteItem(id, icon, label, width, 40, admin, user, frn, strDate, scrapType);
                // itemId is set to 25, the same number as the handleAction case that opens the
                // selected scrap.
                pi.itemId = 25;
                pi.recordId = recordId;
                scrapList.addItem(pi);
            }
            ScrapScreens.getMainCanvas().setScreen(ScrapScreens.getScrapsScreen());
            return;
        }
    }

    /**
     * Fills the search screen from a "D" reply of '$'-separated "id#nick" pairs, keeping the nick
     * input row at the top; an "M" reply goes to the message box.
     */
    private static void handleSearch(String lastMessage) {
        Vector parts = null;
        String value = "";
        Scene scene = ScrapScreens.getSearchScreen();
        PagedList form = (PagedList) scene.findWidget("Form");
        // The input row is saved before the form is cleared so it can be put back as row 0.
        ListItem item = form.getItem(0);
        parts = AppUtils.splitString(lastMessage, "%");
        value = (String) parts.elementAt(0);
        if (value.compareTo("M") == 0) {
            value = (String) parts.elementAt(1);
            ScrapScreens.getMessageBox().text = value;
            scene.selectWidget("MessageBox", true);
            return;
        }
        if (value.compareTo("D") == 0) {
            value = (String) parts.elementAt(1);
            int len = Integer.parseInt(value);
            System.out.println("len:" + len);
            value = (String) parts.elementAt(2);
            Vector bv = AppUtils.splitString(value, "$");
            // the results replace the earlier ones, below the nick row
            form.clear();
            form.addItem(item);
            for (int i = 0; i < len; ++i) {
                value = (String) bv.elementAt(i);
                Vector fields = AppUtils.splitString(value, "#");
                // An entry that does not split into exactly two fields is skipped, so fewer rows
                // than the count can appear.
                if (fields.size() != 2) continue;
                String id = (String) fields.elementAt(0);
                String nick = (String) fields.elementAt(1);
                int width = ScrapScreens.getLoginPanel().getWidth();
                PagedList frnForm = (PagedList) ScrapScreens.getFriendsScreen().findWidget("Form");
                // The friends list is searched for the id, and a match switches the question icon
                // to the friend icon.
                int index = frnForm.indexOf(id);
                // users already in the friends list get the friend icon
                Image iconImg = ScrapScreens.questionIcon;
                if (index != -1) {
                    iconImg = ScrapScreens.friendsIcon;
                }
                int height = iconImg.getHeight();
                ImageLabel imgLabel = new ImageLabel(iconImg, nick, width, height);
                imgLabel.gap = 3;
                imgLabel.data = id;
                form.addItem(imgLabel);
            }
            scene.refresh();
            return;
        }
    }

    /**
     * Rebuilds the friends list and the "Friends" store from a reply split on '@': element 1 is
     * the count and element 2 the '$'-separated "id#nick" entries.
     */
    private static void handleFriends(String response) {
        Vector parts = null;
        String str = "";
        Scene scene = ScrapScreens.getFriendsScreen();
        ScrollList friendList = (ScrollList) scene.findWidget("Form");
        // This reply uses '@', unlike the other handlers, so handleLogin can pass the friends part
        // of its '%' reply unchanged.
        parts = AppUtils.splitString(response, "@");
        str = (String) parts.elementAt(0);
        if (str.compareTo("M") == 0) {
            String message = (String) parts.elementAt(1);
            Scene mainScene = (Scene) ScrapScreens.getMainCanvas().screen;
            ScrapScreens.getMessageBox().text = message;
            mainScene.selectWidget("MessageBox", true);
        }
        if (str.compareTo("D") == 0) {
            str = (String) parts.elementAt(1);
            int len = Integer.parseInt(str);
            str = (String) parts.elementAt(2);
            Vector bv = AppUtils.splitString(str, "$");
            // The store and the list are cleared first, and addFriend writes each friend back in
            // the loop.
            AppUtils.deleteStore("Friends");
            friendList.clear();
            for (int i = 0; i < len; ++i) {
                str = (String) bv.elementAt(i);
                Vector fields = AppUtils.splitString(str, "#");
                String id = (String) fields.elementAt(0);
                String nick = (String) fields.elementAt(1);
                String userData = id + "#" + nick;
                ScrapScreens.addFriend(userData);
                int width = ScrapScreens.getFriendsPanel().getWidth();
                int height = ScrapScreens.friendsIcon.getHeight();
                ImageLabel imgLabel = new ImageLabel(ScrapScreens.friendsIcon, nick, width, height);
                // itemId is set to 16, the same number as the handleAction case that opens the
                // write screen.
                imgLabel.itemId = 16;
                imgLabel.gap = 3;
                imgLabel.data = id;
                friendList.addItem(imgLabel);
            }
            // Row spacing is set only after a "D" reply has rebuilt the list.
            friendList.spacing = 3;
            return;
        }
    }

    /**
     * Handles the login reply: element 0 is the code and element 1 the status, and a status of "1"
     * also carries the friends data in element 3.
     */
    private void handleLogin(String lastMessage) {
        Vector parts = null;
        String msg = "";
        parts = AppUtils.splitString(lastMessage, "%");
        String code = (String) parts.elementAt(0);
        // Element 1 is read before the code is checked, so a reply with a single element throws
        // here.
        String stg = (String) parts.elementAt(1);
        if (code.compareTo("M") == 0) {
            if (stg.compareTo("1") == 0) {
                // login accepted: remember the credentials and load the friends sent along
                ScrollList loginForm = (ScrollList) ScrapScreens.getLoginScreen().findWidget("Form");
                ListItem nk = loginForm.getItem(0);
                ListItem pwd = loginForm.getItem(1);
                String nick = (String) nk.data;
                String password = (String) pwd.data;
                // Only one credential record is kept: the store is emptied and "nick#password"
                // appended as its single record.
                AppUtils.deleteStore("Password");
                StringBuffer strb = new StringBuffer();
                strb.append(nick).append("#").append(password);
                String str = strb.toString();
                AppUtils.appendRecord("Password", str.getBytes());
                // Element 3 is the '@'-separated friends block that handleFriends parses, then the
                // home screen is made current.
                String friendsData = (String) parts.elementAt(3);
                ServerActions.handleFriends(friendsData);
                Scene scene = ScrapScreens.getHomeScreen();
                ScrapScreens.getMainCanvas().setScreen(scene);
            }
            // The message box is shown on the scene that is current by now, which is the home
            // screen after a successful login.
            Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
            if (parts.size() == 2) {
                msg = (String) parts.elementAt(1);
            } else {
                msg = (String) parts.elementAt(2);
            }
            ScrapScreens.getMessageBox().text = msg;
            scene.selectWidget("MessageBox", true);
        }
    }

    /**
     * Runs on the request thread after each reply, or directly with code -1 for input errors.
     * Codes that start list updates hide the progress indicators first, while 34 and 35 leave them
     * for saveRecord or the error branch.
     */
    public final void handleResponse(int requestCode, String lastMessage) {
        System.out.println(lastMessage);
        Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
        switch (requestCode) {
            case 13:
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                this.handleLogin(lastMessage);
                break;
            case 19:
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                ServerActions.handleSearch(lastMessage);
                break;
            case 20:
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                ServerActions.handleFriendResponse(lastMessage);
                break;
            case 27:
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                ServerActions.handleFriends(lastMessage);
                break;
            case 29:
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                ServerActions.handleScrapList(lastMessage);
                break;
            // Attachment downloads keep the progress bar up through the record write, with the
            // status text set to "Saving...".
            case 35:
                this.saveImage(lastMessage);
                break;
            case 34:
                this.saveSound(lastMessage);
                break;
            // Covers codes with no case of their own, including -1, 0 and 24, and shows the text
            // after "M" when the reply is a message.
            default:
                System.out.println("default");
                ScrapScreens.getCancelButton().hide();
                scene.selectWidget("ProgressBar", false);
                Vector v = null;
                String str = "";
                v = AppUtils.splitString(lastMessage, "%");
                str = (String) v.elementAt(0);
                if (str.compareTo("M") == 0) {
                    scene = (Scene) ScrapScreens.getMainCanvas().screen;
                    str = (String) v.elementAt(1);
                    ScrapScreens.getMessageBox().text = str;
                    scene.selectWidget("MessageBox", true);
                }
		
        }
    }

    // Sends one POST request and hands the reply to handleResponse unless cancelled.
    private class RequestThread extends Thread {
        public String url;
        public String cookie;
        public byte[] data;
        /**
         * Tag that decides which handler handleResponse calls for the reply.
         */
        public int requestCode;
        /**
         * Raw reply text, or a "%M%" message made from the exception when the request failed.
         */
        public String result;
        /**
         * Volatile because cancel() runs on the UI thread while run() reads the flag on this
         * thread.
         */
        public volatile boolean cancelled;

        public RequestThread() {
            this.cancelled = false;
        }

        /**
         * Once set, the reply is still read but never passed to handleResponse.
         */
        public final void cancel() {
            this.cancelled = true;
        }

        public final void setRequest(String url, byte[] data, String cookie) {
            this.url = url;
            this.data = data;
            this.cookie = cookie;
        }

        public final void run() {
            System.gc();
            // performRequest catches its own I/O errors and returns a "%M%" message, so
            // handleResponse always gets a reply string.
            this.result = performRequest(this.url, this.data, this.cookie);
            if (!this.cancelled) {
                ServerActions.this.handleResponse(this.requestCode, this.result);
            }
        }

        /**
         * Posts to the URL with an optional body and cookie, and returns the reply body with each
         * byte taken as one char.
         */
        private String performRequest(String url, byte[] data, String cookie) {
            HttpConnection hc = null;
            InputStream iStrm = null;
            StringBuffer fileContent = new StringBuffer();
            OutputStream oStrm = null;
            int ch = -1;
            int s = 0;
            String str = null;
            // the query may carry the password, so only the part before it is logged
            int queryStart = url.indexOf('?');
            System.out.println("url:" + (queryStart != -1 ? url.substring(0, queryStart) : url));
            try {
                hc = (HttpConnection) Connector.open(url);
                // Every request is a POST; when there is no body, only the query string carries
                // the parameters.
                hc.setRequestMethod("POST");
                if (cookie != null) {
                    System.out.println("Client's Cookie: (hidden)");
                    hc.setRequestProperty("Cookie", cookie);
                }
                // The output stream is opened even with no body, and the body must be written
                // before any header is read, because reading a header sends the request.
                oStrm = hc.openOutputStream();
                if (data != null) {
                    oStrm.write(data);
                    ScrapScreens.bytesSent += data.length;
                }
                // keep only the session part of the cookie, up to the first ';'
                if (hc.getHeaderField("set-cookie") != null) {
                    // A header of "a=1; Path=/" is stored as "a=1", and a header with no ';' is
                    // stored whole.
                    s = hc.getHeaderField("set-cookie").indexOf(';');
                    if (s != -1) {
                        ScrapScreens.sessionCookie = hc.getHeaderField("set-cookie").substring(0, s);
                    } else {
                        ScrapScreens.sessionCookie = hc.getHeaderField("set-cookie");
                    }
                    System.out.println("Client's Session ID: (hidden)");
                }
                iStrm = hc.openInputStream();
                // Reads one byte at a time and casts each to a char, so multi-byte UTF-8 text
                // arrives as several chars.
                while ((ch = iStrm.read()) != -1) {
                    fileContent.append((char) ch);
                }
                str = fileContent.toString();
                // Since each char comes from one byte, the length equals the number of bytes
                // received.
                ScrapScreens.bytesReceived += str.length();
                System.out.println(str);
            } catch (IllegalArgumentException iae2) {
                System.out.println("iae");
                str = "%M%Illegal URL";
                iae2.printStackTrace();
            } catch (SecurityException se2) {
                str = "%M%Application not authorised to access connection";
                se2.printStackTrace();
            } catch (ConnectionNotFoundException cne2) {
                System.out.println("cne");
                str = "%M%No connection available. Server maybe offline";
                cne2.printStackTrace();
            } catch (IOException ioe2) {
                str = "%M%Exception.";
                ioe2.printStackTrace();
            } finally {
                // Closes the streams before the connection, and any close failure is only printed
                // so the result already set is still returned.
                try {
                    if (oStrm != null) {
                        oStrm.close();
                    }
                    if (iStrm != null) {
                        iStrm.close();
                    }
                    if (hc != null) {
                        hc.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return str;
        }
    }

    /**
     * Overwrites one record of the "Scraps" store on a background thread, so saveImage and
     * saveSound can go on updating the screen.
     */
    private void saveRecord(int recordId, byte[] data) {
        // overwrites the record on its own thread, then hides the progress bar
        class RecordWriter extends Thread {
            /**
             * Defaults of -1 and null until setRecordData is called before start().
             */
            public int recordId = -1;
            public byte[] data = null;
            public String storeName = "";

            public final void setRecordData(int rId, byte[] bt, String stName) {
                this.recordId = rId;
                this.data = bt;
                this.storeName = stName;
            }

            public final void run() {
                RecordStore rStore = null;
                try {
                    // Passing false means the store must already exist; if handleScrapList has not
                    // created it, openRecordStore throws and the error branch runs.
                    rStore = RecordStore.openRecordStore(storeName, false);
                    rStore.setRecord(this.recordId, this.data, 0, this.data.length);
                    rStore.closeRecordStore();
                    ScrapScreens.getCancelButton().hide();
                    Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
                    scene.selectWidget("ProgressBar", false);
                }
		catch (Exception e) {
                    System.out.println("Error in setRecord");
                    e.printStackTrace();
                    // Closes the store if it was opened, then hides the progress indicators and
                    // shows the error text.
                    AppUtils.closeStore(rStore);
                    ScrapScreens.getCancelButton().hide();
                    Scene scene = (Scene) ScrapScreens.getMainCanvas().screen;
                    scene.selectWidget("ProgressBar", false);
                    ScrapScreens.getMessageBox().text = "Error in setRecord";
                    scene.selectWidget("MessageBox", true);
                }
            }
        }
        // Each call starts a new writer, so two quick downloads can write to the store at the same
        // time.
        RecordWriter t = new RecordWriter();
        t.setRecordData(recordId, data, "Scraps");
        t.start();
    }

}
