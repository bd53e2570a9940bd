import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Chat and login client.
 */
public class GameClient {

    public static String username = new String();

    /**
     * Run the login screen: username/password fields with Login, Register and Offline entries.
     * Loads the saved username from the RecordStore; the screen is skipped when
     * a saved username of at least 4 characters exists.
     */
    public static void runLoginScreen() {
        String bitmap = null;
        int dialogHeight = 0;
        int testHeight = 0;
        int startY = 0;
        int username_selected = 1;
        String passwd = new String("");
        boolean exit = false;
        int keyc = 0;
        int key = 0;
        String logStr = new String("");

        dialogHeight = GameMenus.lineHeight * 7;
        startY = (MainCanvas.screen.getHeight() - dialogHeight) / 2;

        // === load saved username from record store ===
        RecordStore db = RecordStoreUtil.openStore("apogee");
        String logb = RecordStoreUtil.readString(db, 1);
        logb = decodeText(new String(logb));
        logStr = new String(logb);
        RecordStoreUtil.closeStore(db);

        if (logStr.length() < 4) {
            while (!exit) {
                GameMenus.idle();
                GameMenus.drawSparkles();

                MainCanvas.graphics.setColor(255, 255, 255);
                MainCanvas.graphics.drawImage(GameMenus.titleImage,
                    (MainCanvas.screen.getWidth() - 128) / 2, startY - 20,
                    Graphics.TOP | Graphics.LEFT);

                GameMenus.drawCenteredLabel("Username:", startY);
                if (username_selected == 1) {
                    GameMenus.drawTextField(logStr, startY + GameMenus.lineHeight, 1, 0);
                } else {
                    GameMenus.drawTextField(logStr, startY + GameMenus.lineHeight, 0, 0);
                }

                GameMenus.drawCenteredLabel("Password:", startY + GameMenus.lineHeight * 2);
                if (username_selected == 2) {
                    GameMenus.drawTextField(passwd, startY + GameMenus.lineHeight * 3, 1, -1);
                } else {
                    GameMenus.drawTextField(passwd, startY + GameMenus.lineHeight * 3, 0, -1);
                }

                if (username_selected == 3) {
                    GameMenus.drawMenuItem("Login", startY + GameMenus.lineHeight * 4, 1);
                } else {
                    GameMenus.drawMenuItem("Login", startY + GameMenus.lineHeight * 4, 0);
                }

                if (username_selected == 4) {
                    GameMenus.drawMenuItem("Register", startY + GameMenus.lineHeight * 5, 1);
                } else {
                    GameMenus.drawMenuItem("Register", startY + GameMenus.lineHeight * 5, 0);
                }

                if (username_selected == 5) {
                    GameMenus.drawMenuItem("Offline", startY + GameMenus.lineHeight * 6, 1);
                } else {
                    GameMenus.drawMenuItem("Offline", startY + GameMenus.lineHeight * 6, 0);
                }

                MainCanvas.instance.repaint();
                MainCanvas.instance.serviceRepaints();
                try { Thread.sleep(20); } catch (InterruptedException ie) { throw rethrow(ie); }

                key = MainCanvas.takeLastKey();
                if (key != 0) {
                    keyc = MainCanvas.instance.getGameAction(key);
                } else {
                    keyc = 0;
                }

                if (keyc == Canvas.UP && username_selected > 1) {
                    username_selected--;
                }
                if (keyc == Canvas.DOWN && username_selected < 5) {
                    username_selected++;
                }

                if (keyc == Canvas.FIRE) {
                    if (username_selected == 1) {
                        logStr = new String(GameMenus.promptText(
                            GameMenus.getLocalizedString(35) + ":", logStr));
                    }
                    if (username_selected == 2) {
                        passwd = new String(GameMenus.promptText(
                            GameMenus.getLocalizedString(36) + ":", passwd));
                    }
                    if (username_selected == 3) {
                        // Login button
                        GameMenus.showTimedMessage("Wait..", 255, 255, 255, 0);
                        String response = new String(fetchUrl(buildRequestUrl("2", logStr, passwd, "")));
                        if (response.compareTo("aut1") == 0) {
                            exit = true;
                            GameMenus.showColoredMessage(
                                GameMenus.getLocalizedString(39), 20, 250, 20);
                        } else if (response.compareTo("aut2") == 0) {
                            GameMenus.showColoredMessage(
                                GameMenus.getLocalizedString(37), 250, 50, 0);
                        } else {
                            GameMenus.showColoredMessage(
                                GameMenus.getLocalizedString(38), 250, 50, 0);
                        }
                    }
                    if (username_selected == 4) {
                        // Register
                        GameMenus.showTimedMessage("Wait..", 255, 255, 255, 0);
                        if ((logStr.length() > 3) & (passwd.length() > 3) & (logStr.length() < 20)) {
                            String response = new String(fetchUrl(buildRequestUrl("1", logStr, passwd, "")));
                            if (response.compareTo("reg1") == 0) {
                                exit = true;
                                GameMenus.showColoredMessage(
                                    GameMenus.getLocalizedString(41), 20, 250, 20);
                            } else if (response.compareTo("reg0") == 0) {
                                GameMenus.showColoredMessage(
                                    GameMenus.getLocalizedString(40), 250, 50, 0);
                            } else {
                                GameMenus.showColoredMessage(
                                    GameMenus.getLocalizedString(38), 250, 50, 0);
                            }
                        } else {
                            GameMenus.showColoredMessage(
                                GameMenus.getLocalizedString(42), 250, 200, 0);
                        }
                    }
                    if (username_selected == 5) {
                        // Offline
                        logStr = new String("");
                        clearLogin();
                        exit = true;
                    }
                }
            }
        }

        username = new String(logStr);

        if (logStr.compareTo("") != 0) {
            saveLogin(logStr);
            GameMenus.showToast("User: " + logStr);
        }
    }

    /**
     * Check for game updates. Fetches version from the updates server.
     * If a newer version is available, opens its download URL.
     */
    public static void checkForUpdate() {
        int new_version = 0;

        GameMenus.showTimedMessage("Wait..", 255, 255, 255, 0);

        // Fetch server version
        String versionStr = new String(fetchUrl("http://api.example/game/version.php?name=rescraft"));
        new_version = StringUtil.parseInt(versionStr);

        if (new_version > 202) {
            GameMenus.showTimedMessage("Load v" + versionStr, 50, 255, 50, 500);

            // Fetch download URL
            String download_url = new String(fetchUrl("http://api.example/game/version.php?url=rescraft"));
            if (download_url.length() > 5) {
                UrlLauncher.launchUrl(download_url);
            }

            GameMenus.showToast("Updated");
        } else {
            String msg = "";
            msg = msg + "v2.02";
            msg = msg + " - This latest version";
            GameMenus.showTimedMessage(msg, 50, 255, 50, 2000);
            GameMenus.showToast("Upgrade stopped");
        }
    }

    /**
     * Run the chat screen: uses DisplayBridge to switch to native TextBox
     * for input, canvas for display, with soft key binding.
     */
    public static void runChatScreen(String lang) {
        boolean exit = false;
        int k = 0;
        int dtimer = 250;
        int i = 0;
        int n = 0;
        int y = 0;
        int font_left = 2;
        int x_start = 0;
        int new_message = 250;

        String adr = new String();

        String msg = new String();
        String msgtext = new String();
        String msgc = new String();
        String msgcc = new String();

        String smessage = new String();

        Command commandS = new Command(new String(), Command.SCREEN, 1);
        Command commandB = new Command(new String(), Command.SCREEN, 1);
        Command commandC = new Command(new String(), Command.SCREEN, 1);
        Command commandR = new Command(new String(), Command.SCREEN, 1);
        Command commandO = new Command(new String(), Command.SCREEN, 1);
        Command commandQ = new Command(new String(), Command.SCREEN, 1);

        Command commandCancel = null;

        commandR = new Command(GameMenus.getLocalizedString(43), Command.OK, 1);
        commandB = new Command(GameMenus.getLocalizedString(44), Command.CANCEL, 1);
        commandC = new Command(GameMenus.getLocalizedString(10), Command.CANCEL, 2);
        commandO = new Command("Ok", Command.OK, 1);
        commandCancel = new Command(GameMenus.getLocalizedString(10), Command.CANCEL, 1);

        font_left = 2;
        x_start = 0;
        new_message = 250;

        // Set up the canvas
        DisplayBridge.form = new Form(new String());
        DisplayBridge.form.setCommandListener(DisplayBridge.commandListener);
        Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.form);
        DisplayBridge.current = DisplayBridge.form;

        Display.getDisplay(DisplayBridge.commandListener).setCurrent(MainCanvas.instance);
        DisplayBridge.current = MainCanvas.instance;

        MainCanvas.graphics.setFont(Font.getFont(0, 0, 8));
        int font_width = MainCanvas.graphics.getFont().getHeight();

        // Measure reference letter widths (results are not used)
        MainCanvas.graphics.getFont().stringWidth("W");
        MainCanvas.graphics.getFont().stringWidth("l");

        // Add Send and Close commands
        DisplayBridge.current.addCommand(commandR);
        DisplayBridge.current.addCommand(commandC);

        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        if (username.length() > 2) {
            do {
                // Refresh the chat message view; after sending, the send reply is shown instead
                GameMenus.showTimedMessage("Refresh..", 80, 80, 80, 0);

                if (commandS != commandO) {
                    adr = new String("http://api.example/game/chat.php?game=rescraft&lang=" + lang);
                    msg = new String(fetchUrl(adr));
                }

                // Split the chat text into lines
                StringSplitter.clear();
                StringSplitter.split(msg, "\n");

                do {
                    MainCanvas.graphics.setColor(20, 20, 20);
                    MainCanvas.graphics.fillRect(0, 0, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight());
                    MainCanvas.graphics.setColor(40, 40, 40);

                    i = y;
                    if (StringSplitter.count() > 0) {
                        for (n = 0; n <= StringSplitter.count() - 1; n++) {
                            // Extract username and message text from "user: text" format
                            int currentIndex = StringSplitter.get(n).indexOf(":");
                            if (currentIndex < 0) {
                                continue;
                            }
                            smessage = new String(StringSplitter.get(n).substring(0, currentIndex));
                            msgtext = new String(StringSplitter.get(n).substring(Math.min(currentIndex + 2, StringSplitter.get(n).length()), StringSplitter.get(n).length()));

                            MainCanvas.graphics.setColor(150, 150, 150);
                            MainCanvas.graphics.drawLine(0, i - 1, MainCanvas.screen.getWidth(), i - 1);
                            MainCanvas.graphics.setColor(75, 75, 75);
                            MainCanvas.graphics.drawLine(0, i, MainCanvas.screen.getWidth(), i);

                            MainCanvas.graphics.setColor(0, 160, 250); // user color
                            if ((smessage.compareTo("helper42") == 0) | (smessage.compareTo("Helper42") == 0)) {
                                MainCanvas.graphics.setColor(30, 220, 250); // mod color
                            }
                            if ((smessage.compareTo("Admin") == 0) | (smessage.compareTo("admin") == 0)) {
                                MainCanvas.graphics.setColor(240, 80, 10); // admin color
                            }
                            if (smessage.compareTo("SERVER") == 0) {
                                MainCanvas.graphics.setColor(255, 0, 0); // server color
                            }

                            MainCanvas.graphics.drawString("[" + smessage + "]", 2, i + 2, Graphics.TOP | Graphics.LEFT);
                            i = i + font_width;
                            MainCanvas.graphics.setColor(210, 210, 210);

                            if (smessage.compareTo("SERVER") == 0) {
                                MainCanvas.graphics.setColor(220, 0, 0); // server color
                            }

                            // Word wrap the message text
                            x_start = font_left;
                            msgc = new String("");

                            if (MainCanvas.graphics.getFont().stringWidth(msgtext) > MainCanvas.screen.getWidth() - 5) {
                                for (k = 0; k <= msgtext.length() - 1; k++) {
                                    msgcc = String.valueOf((char) StringUtil.charAt(msgtext, k));
                                    msgc = new String(msgc + msgcc);
                                    // check for spaces in the text for wrap
                                    if ((msgcc.compareTo(" ") == 0) | (k == msgtext.length() - 1)) {
                                        if (MainCanvas.graphics.getFont().stringWidth(msgc) + x_start > MainCanvas.screen.getWidth()) {
                                            x_start = font_left;
                                            i = i + font_width;
                                        }
                                        MainCanvas.graphics.drawString(msgc, x_start, i, Graphics.TOP | Graphics.LEFT);
                                        x_start = x_start + MainCanvas.graphics.getFont().stringWidth(msgc);
                                        msgc = new String(""); // clear on word end
                                    }
                                }
                            } else {
                                MainCanvas.graphics.drawString(msgtext, font_left, i, Graphics.TOP | Graphics.LEFT);
                            }

                            i = i + font_width + 5;
                            if (i > MainCanvas.screen.getHeight() - 20) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    }

                    // Draw Send/Close buttons at bottom of canvas
                    MainCanvas.graphics.setColor(0, 0, 0);
                    MainCanvas.graphics.fillRect(0, MainCanvas.screen.getHeight() - 30, MainCanvas.screen.getWidth(), 30);
                    MainCanvas.graphics.setColor(200, 200, 200);
                    MainCanvas.graphics.drawLine(0, MainCanvas.screen.getHeight() - 30, MainCanvas.screen.getWidth(), MainCanvas.screen.getHeight() - 30);
                    MainCanvas.graphics.drawString("Send", 4, MainCanvas.screen.getHeight() - 28, Graphics.TOP | Graphics.LEFT);
                    MainCanvas.graphics.drawString("Close", MainCanvas.screen.getWidth() - 4 - MainCanvas.graphics.getFont().stringWidth("Close"), MainCanvas.screen.getHeight() - 28, Graphics.TOP | Graphics.LEFT);

                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();

                    k = MainCanvas.heldKey;
                    if (k != 0) {
                        n = MainCanvas.instance.getGameAction(k);
                    } else {
                        n = 0;
                    }
                    if (n == Canvas.UP) {
                        if (y < 0) {
                            y = y + 5;
                        }
                    }
                    if (n == Canvas.DOWN) {
                        if (y > -i << 1) {
                            y = y - 5;
                        }
                    }

                    commandS = DisplayBridge.pendingCommand;
                    DisplayBridge.pendingCommand = null;

                    if (y > 0) {
                        y = 0;
                    }
                    if (y < -i << 1) {
                        y = -i << 1;
                    }

                    try { Thread.sleep(20); } catch (InterruptedException ie) { throw rethrow(ie); }
                    // Auto refresh
                    dtimer = dtimer - 1;
                    if (dtimer < 0) {
                        commandS = commandB;
                        dtimer = new_message;
                    }
                } while (!((commandS == commandR) | (commandS == commandB) | (commandS == commandC)));

                if (commandS == commandC) {
                    exit = true;
                }

                if (commandS == commandR) {
                    // Show TextBox for message input
                    DisplayBridge.form = new Form(new String());
                    DisplayBridge.form.setCommandListener(DisplayBridge.commandListener);
                    Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.form);
                    DisplayBridge.current = DisplayBridge.form;

                    Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.form);
                    DisplayBridge.current = DisplayBridge.form;

                    // Use DisplayBridge's TextBox
                    DisplayBridge.textBox = new TextBox(GameMenus.getLocalizedString(45), "", 100, 0);
                    Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.textBox);
                    DisplayBridge.current = DisplayBridge.textBox;

                    DisplayBridge.textBox.setCommandListener(DisplayBridge.commandListener);

                    DisplayBridge.current.addCommand(commandO);
                    DisplayBridge.current.addCommand(commandCancel);

                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();

                    do {
                        commandS = DisplayBridge.pendingCommand;
                        DisplayBridge.pendingCommand = null;
                        try { Thread.sleep(100); } catch (InterruptedException ie) { throw rethrow(ie); }
                    } while (!((commandS == commandO) | (commandS == commandCancel)));

                    // Switch back to canvas
                    Display.getDisplay(DisplayBridge.commandListener).setCurrent(MainCanvas.instance);
                    DisplayBridge.current = MainCanvas.instance;

                    DisplayBridge.current.addCommand(commandR);
                    DisplayBridge.current.addCommand(commandC);

                    MainCanvas.instance.repaint();
                    MainCanvas.instance.serviceRepaints();

                    if (commandS == commandO) {
                        smessage = new String(DisplayBridge.textBox.getString());
                        // collapse repeated spaces
                        smessage = new String(collapseSpaces(smessage));

                        if (smessage.length() > 0) {
                            adr = new String("http://api.example/game/chat.php?d=1&game=rescraft&lang=" + lang);
                            adr = new String(adr + "&login=" + urlEncode(username));
                            adr = new String(adr + "&text=");
                            adr = new String(adr + urlEncode(smessage));
                            msg = new String(fetchUrl(adr));
                            dtimer = new_message;
                        } else {
                            GameMenus.showTimedMessage("Bad message", 255, 100, 50, 2000);
                        }
                    }
                }
            } while (exit == false);
        } else {
            GameMenus.showToast(GameMenus.getLocalizedString(46));
        }

        // === Cleanup ===
        DisplayBridge.current.removeCommand(commandR);
        DisplayBridge.current.removeCommand(commandB);
        DisplayBridge.current.removeCommand(commandC);

        // Restore to canvas
        DisplayBridge.form = new Form(new String());
        DisplayBridge.form.setCommandListener(DisplayBridge.commandListener);
        Display.getDisplay(DisplayBridge.commandListener).setCurrent(DisplayBridge.form);
        DisplayBridge.current = DisplayBridge.form;

        Display.getDisplay(DisplayBridge.commandListener).setCurrent(MainCanvas.instance);
        DisplayBridge.current = MainCanvas.instance;

        MainCanvas.graphics.setFont(Font.getFont(32, 0, 8));
    }

    // =========================================================================
    // URL construction
    // =========================================================================

    /**
     * Build a request URL for the users API:
     * users.php?c={category}&d1={d1}&d2={d2}&d3={d3}, the d values URL-encoded
     */
    private static String buildRequestUrl(String category, String d1, String d2, String d3) {
        String result = "http://api.example/game/users.php" + "?c=";
        result = result + category;
        result = result + "&d1=";
        result = result + urlEncode(d1);
        result = result + "&d2=";
        result = result + urlEncode(d2);
        result = result + "&d3=";
        result = result + urlEncode(d3);
        return new String(result);
    }

    // =========================================================================
    // HTTP
    // =========================================================================

    /**
     * Fetch a URL via HttpRequest using GET.
     * Returns the response body as a string, or an empty string if the connection cannot be opened.
     */
    private static String fetchUrl(String url) {
        String result = new String("");
        int httpCode = 0;
        HttpRequest myRequest = new HttpRequest();

        if (myRequest.open(url) != 0) {
            try {
                myRequest.connection.setRequestMethod("GET");
            } catch (Exception e) {}
            try {
                myRequest.connection.setRequestProperty("User-Agent", "MIDletPascal browser");
            } catch (Exception e) {}
            httpCode = myRequest.responseCode();
            result = new String(myRequest.readBody());
            System.out.println("INFO:" + httpCode);
            // close the streams and the connection
            try {
                if (myRequest.outputStream != null) {
                    myRequest.outputStream.close();
                    myRequest.outputStream = null;
                }
                if (myRequest.inputStream != null) {
                    myRequest.inputStream.close();
                    myRequest.inputStream = null;
                }
                myRequest.connection.close();
                myRequest.connection = null;
            } catch (Exception e) {
                myRequest.connection = null;
            }
        }

        return new String(result);
    }

    // =========================================================================
    // Login persistence
    // =========================================================================

    /**
     * Decode login data read from the record store: it must start with \u0001,
     * every following char is shifted back by 2. Returns an empty string otherwise.
     */
    private static String decodeText(String text) {
        String result = new String("");
        if (StringUtil.charAt(text, 0) != 1) {
            result = new String("");
        } else {
            for (int i = 1; i <= text.length() - 1; i++) {
                result = new String(result + (char) (StringUtil.charAt(text, i) - 2));
            }
        }
        return new String(result);
    }

    /**
     * Save login data to record store with encoding.
     */
    private static void saveLogin(String login) {
        RecordStoreUtil.deleteStore("apogee");
        RecordStore db = RecordStoreUtil.openStore("apogee");
        String loginStr = new String(login);

        // encode: prepend \x01, then add 2 to each char
        String encoded = new String("\u0001");
        int i = 0;
        for (i = 0; i <= loginStr.length() - 1; i++) {
            encoded = new String(encoded + (char) (StringUtil.charAt(loginStr, i) + 2));
        }
        RecordStoreUtil.addString(db, new String(encoded));

        RecordStoreUtil.closeStore(db);
    }

    /**
     * Clear saved login data.
     */
    public static void clearLogin() {
        saveLogin("");
        username = new String("");
    }

    // =========================================================================
    // Text helpers
    // =========================================================================

    /**
     * Collapse consecutive spaces into a single space; a lone space becomes empty.
     */
    private static String collapseSpaces(String text) {
        String result = new String(text);
        String doubleSpace = "  ";
        String singleSpace = " ";
        int pos = 0;
        String before = "";
        String after = "";

        result = new String(result);
        while (result.indexOf(doubleSpace) >= 0) {
            pos = result.indexOf(doubleSpace);
            before = result.substring(0, pos);
            before = before + singleSpace;
            after = result.substring(pos + doubleSpace.length(), result.length());
            result = new String(before + after);
        }

        if (result.compareTo(" ") == 0) {
            result = new String("");
        }

        return new String(result);
    }

    /**
     * URL-encode a query value: chat messages, login name and password.
     * Replaces common special characters and non-ASCII characters with %xx hex escapes.
     */
    private static String urlEncode(String text) {
        String input = new String(text);
        String result = new String("");
        String t = null;
        int k = 0;

        input = new String(input);

        for (k = 0; k <= input.length() - 1; k++) {
            // convert char to a one-char string
            t = String.valueOf((char) StringUtil.charAt(input, k));

            if (t.compareTo(" ") == 0) { t = new String("%20"); }
            if (t.compareTo("!") == 0) { t = new String("%21"); }
            if (t.compareTo("\"") == 0) { t = new String("%22"); }
            if (t.compareTo("#") == 0) { t = new String("%23"); }
            if (t.compareTo("$") == 0) { t = new String("%24"); }
            if (t.compareTo("%") == 0) { t = new String("%25"); }
            if (t.compareTo("&") == 0) { t = new String("%26"); }
            if (t.compareTo("<") == 0) { t = new String("%3c"); }
            if (t.compareTo(">") == 0) { t = new String("%3e"); }
            if (t.compareTo("(") == 0) { t = new String("%28"); }
            if (t.compareTo(")") == 0) { t = new String("%29"); }
            if (t.compareTo("*") == 0) { t = new String("%2a"); }
            if (t.compareTo("+") == 0) { t = new String("%2b"); }
            if (t.compareTo(",") == 0) { t = new String("%2c"); }
            if (t.compareTo("-") == 0) { t = new String("%2d"); }
            if (t.compareTo("\n") == 0) { t = new String("%0a"); }
            if (t.compareTo("\r") == 0) { t = new String("%0d"); }
            if (t.compareTo("?") == 0) { t = new String("%3f"); }
            if (t.compareTo("=") == 0) { t = new String("%3d"); }
            if (t.length() == 1 && t.charAt(0) > 127) { t = percentEncodeUtf8(t); }

            result = new String(result + t);
        }

        return new String(result);
    }

    // Percent-encodes every UTF-8 byte of the given text
    private static String percentEncodeUtf8(String t) {
        String out = "";
        try {
            byte[] b = t.getBytes("UTF-8");
            for (int j = 0; j < b.length; j++) {
                out = out + "%" + Integer.toHexString((b[j] & 0xff) | 0x100).substring(1);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            out = t;
        }
        return out;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
