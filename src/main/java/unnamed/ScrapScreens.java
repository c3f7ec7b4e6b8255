/*
 * A static registry that builds each screen of the app on its first request and returns the cached
 * instance after that. Every Scene gets the shared ServerActions from getAppState as its router, a
 * content ScrollList, the single shared message box and cancel button, and in most cases a popup
 * menu titled "Popup". The popup's rows carry action codes that are passed to the router when
 * chosen. Friends and scraps are read from the "Friends" and "Scraps" record stores as
 * "#"-separated records and turned into list rows. setMidlet has to run first, because it supplies
 * the display and the MIDlet used for the server URL.
 */
package unnamed;

import IxneLia.ScrapMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScrapScreens 
{    
    public static String sessionCookie = null;
    
    public static int bytesSent = 0;
    
    public static int bytesReceived = 0;
    
    /**
     * Caches the result of getServerUrl, so the lookup below runs only until a value has been
     * stored.
     */
    private static String serverUrl = null;
    
    /**
     * The App-State
     */
    public static ServerActions appState = null;
   
    // Home Screen
    public static Scene homeScreen = null;        
    public static Scene loginScreen = null;
    
    public static ScrollList homePanel = null;
    public static ScrollList loginPanel = null;
    
    public static CameraCapture cameraCapture = null;
    public static AudioRecorder audioRecorder = null;
    
    public static Display display = null;
    public static MainCanvas mainCanvas = null;    
    
    public static ScrapMIDlet midlet = null;
            
    /**
     * Icons are loaded once, when the class is initialized, and the same Image objects are shared
     * by every row that shows them.
     */
    public static final Image pencilIcon = AppUtils.loadImage("/res/pencil1.png");
    public static final Image friendsIcon = AppUtils.loadImage("/res/friends.png");
    public static final Image keyIcon = AppUtils.loadImage("/res/key.png");
           
    public static final Image arrowUpIcon = AppUtils.loadImage("/res/arrow_up.png");    
    public static final Image arrowDownIcon = AppUtils.loadImage("/res/arrow_down.png");
    public static final Image pencilSmallIcon = AppUtils.loadImage("/res/pencil.png");
    
    public static final Image soundIcon = AppUtils.loadImage("/res/sound.png");
    public static final Image cameraIcon = AppUtils.loadImage("/res/camera.png");
   
    public static final Image appIcon = AppUtils.loadImage("/res/icon.png");
    public static final Image questionIcon = AppUtils.loadImage("/res/question.png");    
            
    /**
     * One AlertBox instance is built by getMessageBox and added to every scene, so any change to
     * its text or position shows on all screens.
     */
    public static AlertBox messageBox = null;
    
    public static ProgressBar cancelButton = null;
    
    /**
     * Friends Screen
     */ 
    public static Scene friendsScreen = null;       
    public static ScrollList friendsPanel = null;
    
    /**
     * Search Screen
     */
    public static Scene searchScreen = null;        
    public static ScrollList searchPanel = null;
    
    /**
     * Info Screen
     */
    private static ScrollList aboutPanel = null;    
    private static Scene aboutScreen = null;
    
    /**
     * Reply Screen
     */    
    private static ScrollList replyPanel = null;
    private static Scene replyScreen = null;
    
    /**
     * Scraps Screen
     */
    private static ScrollList scrapsPanel = null;
    private static Scene scrapsScreen = null;
    
    /**
     * Write
     */
    private static ScrollList writePanel = null;
    private static Scene writeScreen = null;
    
    public static String getServerUrl()
    {                
        // midlet must already be set by setMidlet here, because this branch is taken on the first
        // call.
        if (serverUrl == null)
        {            
            // The MIDlet setting Server-URL, else the built-in URL
            serverUrl = midlet.getAppProperty("Server-URL");
        }
        // The second check also covers a MIDlet without the property, so the fallback is stored
        // once and returned by later calls without another property lookup.
        if (serverUrl == null)
        {
            serverUrl = "http://www.examplesoft.example/ScrapBook/ExampleServlet";
        }           
        return serverUrl;
    }
    
    public static MainCanvas getMainCanvas()
    {        
        if (mainCanvas == null)
        {            
            // Full-screen mode is switched on before the clip is set, so the clip is taken from
            // the size the canvas reports in that mode.
            mainCanvas = new MainCanvas();    
            mainCanvas.setFullScreenMode(true);            
            mainCanvas.setClip(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight());            
        }
        return mainCanvas;
    }
    
    public static ServerActions getAppState()
    {
        if (appState == null)
        {            
            // There is one ServerActions for the app, and every scene built below uses it as its
            // router.
            appState = new ServerActions();            
        }
        return appState;
    }
    
    public static AlertBox getMessageBox()
    {
        if (messageBox == null)
        {            
            int w = getMainCanvas().getWidth();
            int h = getMainCanvas().getHeight();
            
            // The box is three quarters of the screen width and centered. For a 240x320 canvas:
            // boxWidth = 240 - 60 = 180, left = 120 - 90 = 30, and top = 160 - 25 = 135 for the
            // fixed 50 px height.
            int boxWidth = w - w / 4;
            int paddingHorizontal = w / 2 - boxWidth / 2;            
            int boxHeight = 50; 
            int paddingVertical = h / 2 - boxHeight / 2;             
         
            messageBox = new AlertBox(boxWidth, boxHeight);            
            messageBox.setSecondaryText("Ok", 4);                         
            messageBox.text = "This is a msg box";            
            messageBox.setPosition(paddingHorizontal, paddingVertical);
        }
        return messageBox;
    }
    
    public static ProgressBar getCancelButton()
    {
        if (cancelButton == null)
        {            
            cancelButton = new ProgressBar();                       
            // The Cancel label's code is what ProgressBar.onKey passes to the router when its key
            // is pressed.
            cancelButton.setPrimaryText("Cancel", 5);                                                
        }
        return cancelButton;
    }
    
    public static Scene getHomeScreen()
    {
        if (homeScreen == null)
        {            
            homeScreen = new Scene(getMainCanvas());
            homeScreen.router = getAppState();
                    
            Image bg = AppUtils.loadImage("/res/scrapbook_header.png");            
            int headerHeight = 40;                        
            homeScreen.setBackground(bg, headerHeight, 10);
                                    
            homeScreen.addWidget(getHomePanel());            
            homeScreen.addWidget(getMessageBox());
            homeScreen.addWidget(getCancelButton());
                        
            String[] choices = { "Statistics", "About Us", "Exit" };
            // actions runs parallel to choices. When row i of the popup is chosen, actions[i] is
            // handed to the router.
            int[] actions = { 7, 9, 8 };
            
            homeScreen.addWidget(buildPopupMenu(choices, actions));
            
            // Size
            homeScreen.setSize(ScrapScreens.getMainCanvas().getWidth(), ScrapScreens.getMainCanvas().getHeight());
        }
        return homeScreen;
    }
    
    public static int[] getContentBounds()
    {
        // bounds
        int[] rect = new int[4];
        // The result is {x, y, width, height} for a panel's content area. It has a 3 px side
        // margin and 2 px below the header. For a 240x320 canvas with a 40 px header and a 20 px
        // footer it is {3, 42, 234, 258}.
        rect[0] = 3;
        rect[1] = getMainCanvas().getHeaderHeight() + 2;
        rect[2] = getMainCanvas().getWidth() - 6;
        rect[3] = getMainCanvas().getHeight() - getMainCanvas().getFooterHeight() - getMainCanvas().getHeaderHeight() - 2;                        
        return rect;
    }
    
    /**
     * Home Panel
     */    
    private static ScrollList getHomePanel()
    {
        if (homePanel == null)
        {            
            int[] rect = getContentBounds();
            homePanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);            
            
            // scraps
            ImageLabel item1 = new ImageLabel(pencilIcon, "Scraps", rect[2], pencilIcon.getHeight() + 1);
            // The itemIds 1, 2 and 3 tell the three home rows apart. Each row is one pixel taller
            // than its icon.
            item1.itemId = 1;
            item1.gap = 10;
            item1.textOffsetY = 4;
            item1.currentFont = item1.boldFont;
            
            // friends
            ImageLabel item2 = new ImageLabel(friendsIcon, "Friends", rect[2], friendsIcon.getHeight() + 1);
            item2.itemId = 2;
            item2.gap = 4;
            item2.textOffsetY = 4;
            item2.currentFont = item2.boldFont;
            
            // login
            ImageLabel item3 = new ImageLabel(keyIcon, "Log-In", rect[2], keyIcon.getHeight() + 1);            
            item3.itemId = 3;
            item3.gap = 2;
            item3.textOffsetY = 4;
            item3.currentFont = item3.boldFont;
            
            homePanel.addItem(item1);
            homePanel.addItem(item2);
            homePanel.addItem(item3);
            
            // The Options label uses code 0, like the Options labels on the other panels.
            homePanel.setSecondaryText("Options", 0);
                                    
            // The home list is always selected 
            homePanel.selected = true;
        }
        return homePanel;
    }
    
    /**
     * Login
     */    
    public static Scene getLoginScreen()
    {
        if (loginScreen == null)
        {            
            loginScreen = new Scene(ScrapScreens.getMainCanvas());
            loginScreen.router = ScrapScreens.getAppState();                        
            
            Image bg = AppUtils.loadImage("/res/login_header.png");            
            int headerHeight = 40;
            loginScreen.setBackground(bg, headerHeight, 10);
                                    
            loginScreen.addWidget(getLoginPanel());
            loginScreen.addWidget(getMessageBox());
            loginScreen.addWidget(getCancelButton());
            
            String[] choices = { "Login", "Register" };
            int[] actions = { 13, 14 };
            loginScreen.addWidget(buildPopupMenu(choices, actions));
        }
        return loginScreen;
    }
    
    /**
     * Login Panel
     */
    public static ScrollList getLoginPanel()
    {
        if (loginPanel == null)
        {                    
            int[] rect = getContentBounds();
            loginPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);
            
            // NickName Input
            TextInputItem nickname = new TextInputItem(" Nick", ScrapScreens.getMainCanvas(), display);            
            // h is the small font's height. Each input row is h + 4 tall, and setPosition's y of
            // height - h therefore comes to 4.
            int h = nickname.smallFont.getHeight();
            nickname.width = rect[2];
            nickname.height = h + 4;
            nickname.currentFont = nickname.smallFont;
            // The label and the content each get half the row. For rect[2] = 234 the content is
            // 117 wide and starts at inset x 117.
            nickname.setContentSize(rect[2] / 2, nickname.height); 
            nickname.setInset(rect[2] / 2, 2);
            nickname.setLabelPosition(rect[2] / 2, nickname.height);
            nickname.setPosition(2, nickname.height - h);
                                                  
            // Password Input
            TextInputItem password = new TextInputItem(" Password", ScrapScreens.getMainCanvas(), display);            
            // The password row reuses h from the nickname row, so both rows get the same height.
            password.width = rect[2];
            password.height = h + 4;
            password.currentFont = password.smallFont;
            password.setContentSize(rect[2] / 2, password.height); 
            password.setInset(rect[2] / 2, 2);
            password.setLabelPosition(rect[2] / 2, password.height);
            password.setPosition(2, password.height - h);                    
                       
            // Only the first stored record is read. Its first "#" field fills the nick row and its
            // second fills the password row. When the store gives null, both rows keep their null
            // data.
            byte[][] pwd = AppUtils.readAllRecords("Password");
            if(pwd != null) 
            {
                String record = new String(pwd[0]);
                Vector v = AppUtils.splitString(record, "#");                
                nickname.data = (String)v.elementAt(0);                
                password.data = (String)v.elementAt(1);
            }
                        
            loginPanel.addItem(nickname);
            loginPanel.addItem(password);
            
            loginPanel.selected = true;
            loginPanel.spacing = 3;
            loginPanel.setPrimaryText("Back", 12);
            loginPanel.setSecondaryText("Options", 0);
            loginPanel.title = "Form";
        }
        return loginPanel;
    }
    
    /**
     * Friends Screen
     */    
    public static Scene getFriendsScreen()
    {
        if (friendsScreen == null)
        {                        
            // The friend rows are loaded once, when this screen is first built. loadFriends is
            // private and called only here, so records added later through addFriend are not
            // listed by this code path.
            friendsScreen = new Scene(ScrapScreens.getMainCanvas());            
            friendsScreen.router = ScrapScreens.getAppState();            
            
            Image bg = AppUtils.loadImage("/res/friends_header.png");         
            int headerHeight = 40;
            friendsScreen.setBackground(bg, headerHeight, 10);
            
            friendsScreen.addWidget(getFriendsPanel());    
            friendsScreen.addWidget(getMessageBox());
            friendsScreen.addWidget(getCancelButton());
            
            String[] choices = { "Send Scrap", "View Scraps", "Search" };
            int[] actions = { 16, 18, 17 };
            
            ScrollList w = ScrapScreens.buildPopupMenu(choices, actions);            
            friendsScreen.addWidget(w);
            
            // Load the friends from the RMS
            loadFriends();            
        }
        return friendsScreen;
    }
    
    /**
     * Friends Panel
     */
    public static ScrollList getFriendsPanel()
    {
        if (friendsPanel == null)
        {                        
            int[] rect = getContentBounds();
            friendsPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);            
            friendsPanel.setSecondaryText("Options", 0);
            friendsPanel.setPrimaryText("Back", 15);
            friendsPanel.selected = true;            
            friendsPanel.title = "Form";              
            friendsPanel.spacing = 1;
        }
        return friendsPanel;
    }
    
    /**
     * Stores a friend record in the RMS
     */
    public static void addFriend(String fdata)
    {                
        // Write the new record
        AppUtils.appendRecord("Friends", fdata.getBytes());              
    }

    /**
     * Loads Friends from the RMS
     */
    private static void loadFriends()
    {        
        // A null result leaves the friends panel empty.
        byte[][] friendsRecords = AppUtils.readAllRecords("Friends");        
        if(friendsRecords == null)
        {
            return;
        }
                
        String id = null;        
        String nick = null;
        String record = null;        
        
        for(int i = 0; i < friendsRecords.length; i++) 
        {              
            record = new String(friendsRecords[i]);            
            Vector v = AppUtils.splitString(record, "#");              
            // Field 0 is the friend id, kept as the row's data. Field 1 is the nick, shown as the
            // row's text.
            id = (String)v.elementAt(0);
            nick = (String)v.elementAt(1);
                                        
            int w = getFriendsPanel().getWidth();
            // Friend rows are exactly as tall as the icon, with none of the extra pixel the home
            // rows get.
            int h = friendsIcon.getHeight();              
            
            ImageLabel item = new ImageLabel(friendsIcon, nick, w, h);            
            item.gap = 3;
            item.data = id;
            // 16 is the same code as the friends popup's "Send Scrap" entry, so activating a
            // friend row sends that action.
            item.itemId = 16;
                        
            getFriendsPanel().addItem(item);            
        }
    }    
 
    /**
     * Search Screen
     */    
    public static Scene getSearchScreen()
    {
        if (searchScreen == null)
        {            
            searchScreen = new Scene(ScrapScreens.getMainCanvas());
            searchScreen.router = ScrapScreens.getAppState();
                    
            searchScreen.addWidget(getSearchPanel());            
            searchScreen.addWidget(getMessageBox());
            searchScreen.addWidget(getCancelButton());

            String[] choices = { "Search", "Add" };
            int[] actions = { 19, 20 };
            searchScreen.addWidget(ScrapScreens.buildPopupMenu(choices, actions));
            
            // The background is set after the widgets are added. The other builders set it before
            // adding them.
            Image bg = AppUtils.loadImage("/res/search_header.png");            
            int headerHeight = 40;                        
            searchScreen.setBackground(bg, headerHeight, 10);
        }
        return searchScreen;
    }
    
    public static ScrollList getSearchPanel()
    {
        if (searchPanel == null)
        {            
            int[] rect = getContentBounds();
            searchPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);                    
            
            // NickName Input
            TextInputItem nickname = new TextInputItem(" Nick", ScrapScreens.getMainCanvas(), display);
            int h = nickname.smallFont.getHeight();
            nickname.width = rect[2];
            nickname.height = h + 4;
            nickname.currentFont = nickname.smallFont;
            nickname.setContentSize(rect[2] / 2, nickname.height); 
            nickname.setInset(rect[2] / 2, 2);
            nickname.setLabelPosition(rect[2] / 2, nickname.height);
            nickname.setPosition(2, nickname.height - h);
                                                                             
            searchPanel.addItem(nickname);
            
            searchPanel.selected = true;
            searchPanel.setPrimaryText("Back", 21);
            searchPanel.setSecondaryText("Options", 0);
            searchPanel.title = "Form";            
        }
        return searchPanel;
    }
    
    /**
     * Info Screen
     */
    
    public static Scene getAboutScreen()
    {
        if (aboutScreen == null)
        {
            aboutScreen = new Scene(ScrapScreens.getMainCanvas());
            aboutScreen.router = ScrapScreens.getAppState();
                        
            int[] rect = getContentBounds();
            // An anonymous subclass changes only the handling of keys -1 and -2. Every other key
            // goes to ScrollList.onKey.
            aboutPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3])
            {
                public final void onKey(int key)
                {
                    switch(key)
                    {
                        case -1:
                            // Key -1 resets the cursor to the first row before moveUp, so the move
                            // always starts from the top of the visible rows.
                            this.cursor = 0;
                            moveUp();                            
                            break;
                            
                        case -2:
                            int visible = visibleCount();
                            // Key -2 at the top of a list that has more rows than fit puts the
                            // cursor on the last visible row first, so moveDown starts from the
                            // bottom edge of the visible rows. If every row fits, the cursor is
                            // left as it is.
                            if (topIndex == 0 && visible < items.size()) cursor = visible - 1;
                            moveDown();                            
                            break;
                            
                        default:
                            super.onKey(key);
                            break;
                    }
                }
            };
            
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            
            addAboutLine("Scrapbook ver. 0.9.", aboutPanel, font);
            addAboutLine("© ExampleSoft.example.", aboutPanel, font);
            addAboutLine("Url: www.examplesoft.example", aboutPanel, font);
            addAboutLine("Founder: John Doe", aboutPanel, font);                
            addAboutLine("Email 1: john@examplesoft.example", aboutPanel, font);
            addAboutLine("Email 2: john.doe@mail.example", aboutPanel, font);
            
            aboutPanel.title = "Form";
            aboutPanel.selected = true;
            aboutPanel.setPrimaryText("Back", 15);            
            // The panel is marked selected but not focused. The about and reply panels are the
            // only ones built this way.
            aboutPanel.focused = false;
            
            aboutScreen.addWidget(aboutPanel);
            aboutScreen.addWidget(getMessageBox());
            aboutScreen.addWidget(getCancelButton());
        }
        return aboutScreen;
    }
    
    private static void addAboutLine(String line, ScrollList aboutPanel, Font font)
    {
        // About rows have no icon and are one pixel taller than the given font, so the rows sit
        // close together.
        ImageLabel aboutItem = new ImageLabel(null, line, aboutPanel.getWidth(), font.getHeight() + 1);            
        aboutItem.currentFont = font;
        
        aboutPanel.addItem(aboutItem);
    }
    
    /**
     * Reply Screen
     */
    
    public static Scene getReplyScreen()
    {
        if (replyScreen == null)
        {
            replyScreen = new Scene(ScrapScreens.getMainCanvas());
            replyScreen.router = ScrapScreens.getAppState();
                                       
            int[] rect = getContentBounds();
            // This uses the same anonymous key handling as the about panel.
            replyPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3])
            {
                public final void onKey(int key)
                {
                    switch(key)
                    {
                        case -1:
                            this.cursor = 0;
                            moveUp();                            
                            break;
                            
                        case -2:
                            int visible = visibleCount();
                            if (topIndex == 0 && visible < items.size()) cursor = visible - 1;
                            moveDown();                            
                            break;
                            
                        default:
                            super.onKey(key);
                            break;
                    }
                }
            };                    
            replyPanel.title = "Form";
            replyPanel.selected = true;
            // The reply screen's Back uses code 28. The panels on the friends, about and scraps
            // screens use 15 for Back.
            replyPanel.setPrimaryText("Back", 28);          
            replyPanel.focused = false;
            
            replyScreen.addWidget(replyPanel);
            replyScreen.addWidget(getMessageBox());
            replyScreen.addWidget(getCancelButton());
            
            String[] choices = { "Reply" };
            int[] actions = { 31 };
            replyScreen.addWidget(buildPopupMenu(choices, actions));
        }
        return replyScreen;
    }
    
    public static Scene getScrapsScreen()
    {
        if (scrapsScreen == null)
        {            
            scrapsScreen = new Scene(ScrapScreens.getMainCanvas());
            scrapsScreen.router = ScrapScreens.getAppState();
            
            Image bg = AppUtils.loadImage("/res/scraps_header.png");            
            int headerHeight = 40;                        
            scrapsScreen.setBackground(bg, headerHeight, 10);
                        
            int[] rect = getContentBounds();
            scrapsPanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);            
            scrapsPanel.title = "Form";
            scrapsPanel.selected = true;
            scrapsPanel.setPrimaryText("Back", 15);
            scrapsPanel.setSecondaryText("Options", 0);
            
            scrapsScreen.addWidget(scrapsPanel);
            scrapsScreen.addWidget(getMessageBox());
            scrapsScreen.addWidget(getCancelButton());
            
            // These row codes go to the router through the popup. Scrap rows themselves use 25,
            // the same code as "Open".
            String[] choices = { "Open", "Refresh", "Delete All" };
            int[] actions = { 25, 29, 30 };
            
            ScrollList w = ScrapScreens.buildPopupMenu(choices, actions);            
            scrapsScreen.addWidget(w);
            
            // Load the scraps in a separate thread
            Thread loader = new Thread()
            {
                public final void run()
                {
                    loadScraps();
                    // scrapsScreen was assigned before loader.start, so this call returns the
                    // cached scene and does not build a second one. refresh runs only after every
                    // row has been added.
                    ScrapScreens.getScrapsScreen().refresh();
                }
            };
            loader.start();
        }
        return scrapsScreen;
    }

    /**
     * Each record is "id#date#frn#text#admin#user#type", with an optional eighth field that
     * holds extra data in ByteCodec form. Type 0, 1 and 2 select the pencil, camera and sound
     * icons; any other type leaves the icon null. Any exception stops loading and is only printed,
     * and rows added before it stay in the list. RMS gives no fixed order for an enumeration
     * without a comparator.
     */
    public static void loadScraps()
    {        
        RecordStore rs = null;
        try
        {
            // Passing false means the store is not created. If it does not exist, the exception
            // goes to the catch block below and the list stays empty.
            rs = RecordStore.openRecordStore("Scraps", false);
            System.out.println("Number of records: " + rs.getNumRecords());
            
            if(rs.getNumRecords() > 0) {
                
                // Without a filter or comparator, every record is enumerated, and
                // keepUpdated=false fixes the set of records at this point.
                RecordEnumeration recs = rs.enumerateRecords(null, null, false);                
                int id;                
                
                while(recs.hasNextElement()) 
                {    
                    id = recs.nextRecordId();                    
                    byte[] byteRec = rs.getRecord(id); 
                    String record = new String(byteRec);
                    
                    Vector v = AppUtils.splitString(record, "#");              
                    String scrapId = (String)v.elementAt(0);                    
                    
                    String date = (String)v.elementAt(1);
                    String frn = (String)v.elementAt(2);
                    String messageText = (String)v.elementAt(3);                    
                    String admin = (String)v.elementAt(4);
                    String user = (String)v.elementAt(5);
                    String type = (String)v.elementAt(6);
                                         
                    // extra data
                    byte[] extraData = null;
                    // An attachment is decoded only when the record splits into exactly eight
                    // fields. Seven fields give no attachment.
                    if(v.size() == 8) 
                    {
                        String sdata = (String)v.elementAt(7);
                        extraData = ByteCodec.decode(sdata);
                    }                        
                    // The list is found by its title "Form", which here is scrapsPanel. Each row
                    // gets the panel's full width and a fixed height of 40.
                    int w = ((PagedList)ScrapScreens.getScrapsScreen().findWidget("Form")).getWidth();                    
                                        
                    Image messageIcon = null;
                    // parseInt throws on text that is not a number, which ends the loop through
                    // the catch block below.
                    int itemType = Integer.parseInt(type);
                    if(itemType == 0)
                    {   
                        messageIcon = ScrapScreens.pencilSmallIcon;
                    }                    
                    else if(itemType == 1)
                    {
                        messageIcon = ScrapScreens.cameraIcon;
                    }
                    else if(itemType == 2)
                    {
                        messageIcon = ScrapScreens.soundIcon;                        
                    }
                    
                    NoteItem noteItem = new NoteItem(scrapId, messageIcon, messageText, w, 40, admin, user, frn, date, itemType);
                    noteItem.itemId = 25;                    
                    if(extraData != null) 
                    {
                        noteItem.attachment = extraData;                        
                        if(itemType == 1)
                        {                     
                            // Camera scraps show a thumbnail of the picture
                            Image image = Image.createImage(extraData, 0, extraData.length);
                            // For type 1, messageIcon is still cameraIcon at this point, so the
                            // decoded picture is scaled to the camera icon's size and then takes
                            // its place.
                            image = AppUtils.scaleImage(image, messageIcon.getWidth(), messageIcon.getHeight());
                            messageIcon = image;
                        }
                    }
                    noteItem.icon = messageIcon;
                                        
                    // The RMS record id is kept on the row, next to the scrap's own id from field
                    // 0.
                    noteItem.recordId = id;
                    PagedList formList = ((PagedList)ScrapScreens.getScrapsScreen().findWidget("Form"));                    
                    formList.addItem(noteItem);                    
                    
                    // Allow gc
                    System.gc();                    
                }
                // Clean up
                recs.destroy();            
            }              
            // This close is reached only when no exception occurs. The catch path closes the store
            // through AppUtils.closeStore.
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
            AppUtils.closeStore(rs);
        }
    }      
    
    public static Scene getWriteScreen()
    {
        if (writeScreen == null)
        {            
            writeScreen = new Scene(ScrapScreens.getMainCanvas());
            writeScreen.router = ScrapScreens.getAppState();
                    
            Image bg = AppUtils.loadImage("/res/writescrap_header.png");            
            int headerHeight = 40;                        
            writeScreen.setBackground(bg, headerHeight, 10);
                                    
            writeScreen.addWidget(getWritePanel());            
            writeScreen.addWidget(getMessageBox());
            writeScreen.addWidget(getCancelButton());
                        
            String[] choices = { "Audio", "Camera ", "Send" };
            int[] actions = { 32, 22, 23 };
            writeScreen.addWidget(ScrapScreens.buildPopupMenu(choices, actions));            
        }
        return writeScreen;
    }
    
    private static ScrollList getWritePanel()
    {
        if (writePanel == null)
        {            
            int[] rect = getContentBounds();
            writePanel = new ScrollList(rect[0], rect[1], rect[2], rect[3]);
            
            // Message input            
            TextInputItem message = new TextInputItem(null, ScrapScreens.getMainCanvas(), display);            
            // h is read but not used for this field's size.
            int h = message.smallFont.getHeight();
            message.currentFont = message.smallFont;
            message.width = rect[2];
            // The message field takes half the content height, with its content 10 px smaller on
            // each axis. For a 234x258 content area it is 234x129 with a 224x119 content box.
            message.height = rect[3] / 2;                      
            message.setContentSize(message.width - 10, message.height - 10); 
            message.setInset(5, 10);
            message.setPosition(5, 10);
            
            writePanel.addItem(message);
            
            writePanel.selected = true;
            
            // dialog choices            
            writePanel.setPrimaryText("Back", 24);
            writePanel.setSecondaryText("Options", 0);
            
            writePanel.title = "Form";            
        }
        return writePanel;
    }
    
    private static ScrollList buildPopupMenu(String[] choices, int[] actions)
    {    
        ScrollList popupMenu = null;
        
        // Each row is two pixels taller than the canvas footer, and the box is half the screen
        // wide.
        int h = 2 + getMainCanvas().getFooterHeight();
        int w = getMainCanvas().getWidth() / 2;        
        
        // The box height makes room for one row more than there are choices, and y anchors the box
        // to the bottom of the screen. For a 320 px canvas with a 20 px footer and 3 choices: h =
        // 22, boxHeight = 88, y = 232.
        int boxHeight = h * (choices.length + 1);                
        int y = ScrapScreens.getMainCanvas().getHeight() - boxHeight;        
        
        popupMenu = new ScrollList(0, y, w, boxHeight)
        {
            public final void activateSelected()
            {
                // The popup first clears its own "Popup" selection on the owner scene, then routes
                // the chosen row's itemId to the router.
                this.owner.selectWidget("Popup", false);
                ListItem li = (ListItem)this.items.elementAt(this.selectedIndex);
                this.owner.router.handleAction(li.itemId);
            }            
        };        
        
        for(int i = 0; i < choices.length; i++)
        {
            ImageLabel item = new ImageLabel(null, choices[i], w, h)
            {
                // The selected row is filled with selectedBackground and drawn with white text;
                // other rows use a fixed blue fill and textColor. Both get a black rounded border,
                // and both use the item's own width and height rather than the width argument.
                public final void paint(Graphics g, int x, int y, int width, boolean selected)
                {                    
                    if (selected)
                    {
                        g.setColor(selectedBackground);
                        g.fillRoundRect(x, y, this.width, this.height, 8, 8);
                        
                        g.setColor(0x0);
                        g.drawRoundRect(x, y, this.width, this.height, 8, 8);                                     
                        
                        g.setColor(0xFFFFFF);
                    }
                    else
                    {                        
                        g.setColor(0x6C9EBF);
                        g.fillRoundRect(x, y, this.width, this.height, 8, 8);
                        
                        g.setColor(0x0);
                        g.drawRoundRect(x, y, this.width, this.height, 8, 8);
                        
                        g.setColor(textColor);
                    }
                    g.setFont(smallBoldFont);
                    
                    if(text != null) g.drawString(text, x + gap, y + textOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            };
            
            item.itemId = actions[i];
            item.gap = 5;
            // The text offset puts each label's small bold text against the bottom of its row. For
            // h = 22 and a 14 px font, the text starts 8 px down.
            item.textOffsetY = h - item.smallBoldFont.getHeight();
            
            popupMenu.addItem(item);
        }
    
        // Ok and Cancel use codes 10 and 11, which every popup built here shares.
        popupMenu.setSecondaryText("Ok", 10);
        popupMenu.setPrimaryText("Cancel", 11);
        popupMenu.title = "Popup";  
        
        return popupMenu;      
    }
    
    public static void setMidlet(ScrapMIDlet newMidlet)
    {        
        midlet = newMidlet;
        // display is also what the login, search and write panels give their TextInputItems. Until
        // this runs it stays null.
        display = Display.getDisplay(newMidlet);
    }
    
    public static Display getDisplay()
    {
        return display;
    }
    
    public static MIDlet getMidlet()
    {
        return midlet;
    }
    
    public static AudioRecorder getAudioRecorder()
    {
        if(audioRecorder == null)
        {
            // Built on first request and then reused, so the recorder's last clip and state carry
            // over between visits.
            audioRecorder = new AudioRecorder();            
        }
        return audioRecorder;
    }
    
    public static CameraCapture getCameraCapture()
    {
        if(cameraCapture == null)
        {
            // Built once on first request and cached, in the same way as the audio recorder.
            cameraCapture = new CameraCapture();            
        }
        return cameraCapture;
    }
}
