import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen implements Runnable, CommandListener {

    // ── Navigation ──────────────────────────────────────────────────────────
    public byte state = -1;

    public static AppConfig config;
    public static Sprite menuBackground;

    // ── Main-menu resources ─────────────────────────────────────────────────
    private Sprite[] buttonSprites;
    private Sprite[] allySprites;
    private Sprite cursorItem;

    // ── Menu / gameplay state ───────────────────────────────────────────────
    private boolean finished;
    private boolean exitPending;
    private byte menuState = 0;

    // ── Sprites ─────────────────────────────────────────────────────────────
    private Sprite[] iconImages;
    public Sprite[] animItems;

    // ── Runtime flags ───────────────────────────────────────────────────────
    private static boolean soundEnabled = true;
    private static boolean graphicsReady = true;
    private static int counter = 0;
    private static boolean finishedFlag;
    public static boolean cheatUnlockAll = false;
    public static boolean exitRequested = false;

    private boolean fourthUnlocked = false;
    public boolean flagU;

    // ── Menu images ─────────────────────────────────────────────────────────
    private static Image cursorImage2;
    private Image splashImage;

    // ── Constants & tables ──────────────────────────────────────────────────
    public static final Font font;

    private static String[] levelNames;
    private String[] chatLog;
    private String fullText;
    private String chatText = "";
    private char cursorChar = ' ';
    private int textX;

    private static byte[] titleData;
    private static int[] tableA;
    private static byte tableIndex;
    private static byte[][] tableB;
    private int lineHeight;
    private int scrollCounter;
    private int scrollLimit;
    private boolean autoScroll = true;
    private Sprite currentImage;
    private Image overlayImage;

    private static Sprite activeItem;
    private static Image logoImage;
    private static Image bannerImage;
    private static int cursorCol;
    private static int counter2;

    private static DataInputStream dataIn;

    private static String[] packNames;
    private static int[] packOffsets;
    private static int[] packSizes;

    private static boolean isDataLoaded;

    private static Sprite buttonZsltj;
    private static Sprite buttonZsjsz;

    // ── External refs ───────────────────────────────────────────────────────
    public static Display app;

    // ── Loading state ───────────────────────────────────────────────────────
    private static byte loadState;
    private static long introStartTime;
    static boolean exitFlag;
    static byte connectionState;
    private static int lastIndex;

    // ── Rendering dimensions ────────────────────────────────────────────────
    public static int screenWidth;
    public static int screenHeight;
    public static int contentHeight;

    // ── Extra level lists ───────────────────────────────────────────────────
    private static int itemCount;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    private static boolean debugMode;
    private static boolean isOnline;
    private static String[] infoLines;
    private static long[] bestTimesA;

    // ── Command ─────────────────────────────────────────────────────────────
    private static String cmdText;

    // ── Level AI & state ────────────────────────────────────────────────────
    private static byte aiMode;
    public static byte nextMode;
    public static byte mode;
    public static byte subMode;
    public static byte optionIndex;
    private static String currentTitle;
    private static byte levelFlags;
    private static byte levelSize;
    private static String levelName;
    private static String levelAuthor;
    private static boolean compactHeader;
    public static byte aiLevel;
    private static boolean isLoaded;

    public static byte[] saveData;

    // ── UI / localised strings ──────────────────────────────────────────────
    private static String levelCode;
    private String deathmatchHint = "Deathmatch, giết đối phương sẽ xác định số lượng của kết quả.";
    private String captureHint =
        "Đoạt cờ đối phương để giành chiến thắng。 ";
    private Image[] buttonImages;
    private static Sprite backgroundImage;

    public static Sprite activeSprite;
    private static byte selectedIndex;

    // ── Animation state ─────────────────────────────────────────────────────
    private static int[] indexTable;
    private static long frameStartTime;
    public static int frameTicks;

    // ── Level tables (lazy-loaded) ──────────────────────────────────────────
    private static Localizer levelTableA;
    private static Localizer hintStrings;
    private static Localizer headNodeA;
    private static Localizer headNodeB;

    // ==================================================================
    //  run()
    // ==================================================================

    public void run() {
        if (state == -3) {
            Display.ready = true;
            return;
        }

        // ── Level-advancement / initial-level selection ────────────────
        if (state != 0 && state != -1 && state != -2) {
            // When aiMode is at most aiLevel + 1 and the level's flags byte is not 1, aiMode
            // becomes aiLevel + 1. debugMode is then set so that loadLevelTables(true) rebuilds
            // the name list. At aiLevel 16 the menu screen opens instead.
            if (aiLevel + 1 >= aiMode && levelFlags != 1) {
                if (aiLevel == 16) {
                    GameScreen nextScreen = new GameScreen((byte) 2);
                    nextScreen.flagU = flagU;
                    app.screen = nextScreen;
                    return;
                }
                debugMode = true;
                aiMode = (byte) (aiLevel + 1);
                debugMode = true;
            }

            loadLevels();
            // openLevelStream stores levelSize and levelFlags in statics, which the Constants call
            // reads, and leaves the stream just past the header. If opening fails, the stream is
            // null.
            DataInputStream stream = openLevelStream();
            // Sprite references are dropped before the level screen is built.
            clearSprites();
            Constants constants = new Constants(stream, levelFlags, levelSize, false, (byte) 0);
            constants.flagU = flagU;
            app.screen = constants;
            return;
        }

        // ── Lazy resource / table loading ──────────────────────────────
        try {
            // The flag is set before loading, so a failure partway through is never retried.
            // Tables read before the failure keep their new values and the rest keep their old
            // ones.
            if (!isDataLoaded) {
                isDataLoaded = true;

                // A missing or damaged pak index is ignored and the tables below still load.
                // packNames may then be null or only partly filled.
                try {
                    // Read the resource0.pak index
                    closeResourceStream();
                    DataInputStream rs = (dataIn = new DataInputStream(
                            getClass().getResourceAsStream("/" + "resource0.pak")));
                    int baseOffset = rs.readShort();
                    packNames = new String[rs.readShort()];
                    packOffsets = new int[packNames.length];
                    packSizes = new int[packNames.length];
                    for (int i = 0; i < packNames.length; i++) {
                        packNames[i] = rs.readUTF();
                        // Each entry offset is stored relative to the leading short. For example,
                        // a base of 400 and an entry offset of 1200 give 1600.
                        packOffsets[i] = baseOffset + rs.readInt();
                        // Sizes are signed shorts, so values above 32767 come out negative.
                        packSizes[i] = rs.readShort();
                    }
                    closeResourceStream();
                } catch (Exception e) { }

                closeResourceStream();

                // ── Load level-name table (lut_s60.dat) ─────────────────────
                DataInputStream lutStream = new DataInputStream(
                        getClass().getResourceAsStream("/" + "lut_s60.dat"));
                // The count is a signed byte, so at most 127 names fit. A negative count throws
                // NegativeArraySizeException, which is caught below and leaves every later table
                // unset.
                levelNames = new String[lutStream.readByte()];
                for (int i = 0; i < levelNames.length; i++) {
                    levelNames[i] = lutStream.readUTF();
                }

                // ── Load lookup tables ──────────────────────────────────────
                MathUtil.labels = Localizer.readArray(lutStream);
                MathUtil.hints = Localizer.readArray(lutStream);
                MathUtil.titles = Localizer.readArray(lutStream);
                MathUtil.indices = readIntArray(lutStream);
                MathUtil.rows = readShortMatrix(lutStream);
                MathUtil.descriptions = Localizer.readArray(lutStream);
                MathUtil.authors = Localizer.readArray(lutStream);
                MathUtil.shortsA = readShortArray(lutStream);
                MathUtil.matrixA = readIntArray(lutStream);
                MathUtil.listA = readIntArray(lutStream);
                MathUtil.shortsB = readShortArray(lutStream);
                MathUtil.codes = Localizer.readArray(lutStream);
                MathUtil.commands = Localizer.readArray(lutStream);
                MathUtil.byteRows = readByteMatrix(lutStream);
                MathUtil.states = Localizer.readArray(lutStream);
                MathUtil.longs = readLongArray(lutStream);
                MathUtil.flagsList = readBooleanArray(lutStream);
                MathUtil.texts = Localizer.readArray(lutStream);
                MathUtil.texts2 = Localizer.readArray(lutStream);
                MathUtil.texts3 = Localizer.readArray(lutStream);
                Constants.labels = Localizer.readArray(lutStream);
                Constants.xs = readBooleanArray(lutStream);
                Constants.ys = readBooleanArray(lutStream);
                Constants.widths = readBooleanArray(lutStream);
                Constants.colors = Localizer.readArray(lutStream);
                Constants.heights = readBooleanArray(lutStream);
                Constants.offsetsX = readBooleanArray(lutStream);
                Constants.offsetsY = readBooleanArray(lutStream);
                Constants.tints = Localizer.readArray(lutStream);
                Constants.speeds = readBooleanArray(lutStream);
                Constants.delays = readBooleanArray(lutStream);
                Constants.sizes = readBooleanArray(lutStream);
                Constants.names = Localizer.readArray(lutStream);
                Constants.dxs = readBooleanArray(lutStream);
                Constants.dys = readBooleanArray(lutStream);
                Constants.dzs = readBooleanArray(lutStream);
                Constants.flags = Localizer.readArray(lutStream);
                Constants.levelBytes = readLongArray(lutStream);
                Constants.ids = readIntArray(lutStream);
                Constants.counts = readIntArray(lutStream);
                Constants.labels2 = Localizer.readArray(lutStream);
                Constants.total = Localizer.readArray(lutStream);
                Constants.amounts = readIntArray(lutStream);
                Constants.xArray[0] = Constants.xs;
                Constants.xArray[1] = Constants.heights;
                Constants.xArray[2] = Constants.speeds;
                Constants.xArray[3] = Constants.dxs;
                Constants.yArray[0] = Constants.ys;
                Constants.yArray[1] = Constants.offsetsX;
                Constants.yArray[2] = Constants.delays;
                Constants.yArray[3] = Constants.dys;
                Constants.colorArray[0] = Constants.colors;
                Constants.colorArray[1] = Constants.tints;
                Constants.colorArray[2] = Constants.names;
                Constants.colorArray[3] = Constants.flags;
                Constants.zArray[0] = Constants.widths;
                Constants.zArray[1] = Constants.offsetsY;
                Constants.zArray[2] = Constants.sizes;
                Constants.zArray[3] = Constants.dzs;
                MathUtil.flagA = Localizer.readArray(lutStream);
                MathUtil.flagB = Localizer.readArray(lutStream);
                MathUtil.flagC = Localizer.readArray(lutStream);
                // The result is discarded, but the read still has to happen so that later tables
                // start at the right position.
                Localizer.readArray(lutStream);
                Localizer.readArray(lutStream);
                MathUtil.flagD = Localizer.readArray(lutStream);
                MathUtil.matrixB = readIntMatrix(lutStream);
                MathUtil.matrixC = readIntMatrix(lutStream);
                MathUtil.matrixD = readIntMatrix(lutStream);
                MathUtil.matrixE = readIntMatrix(lutStream);
                MathUtil.indexList = readIntArray(lutStream);
                MathUtil.flagE = Localizer.readArray(lutStream);
                Localizer.readArray(lutStream);
                Localizer.readArray(lutStream);
                MathUtil.flagF = Localizer.readArray(lutStream);
                MathUtil.flagG = Localizer.readArray(lutStream);
                MathUtil.flagH = Localizer.readArray(lutStream);
                MathUtil.levelFlagsA = readIntArray(lutStream);
                MathUtil.levelSizeA = readIntArray(lutStream);
                MathUtil.flagI = Localizer.readArray(lutStream);
                MathUtil.flagJ = Localizer.readArray(lutStream);

                // ── Load frame tables (33 entries, 12 slots each) ───────────
                byte[][][] animTables = new byte[33][12][];
                for (int i = 0; i < 33; i++) {
                    short flags = lutStream.readShort();
                    byte[] frame0 = Localizer.readArray(lutStream);
                    // Bit 12 (0x1000) copies the first frame into slots 6 to 9. The loop below
                    // only tests bits 0 to 11, so bit 12 never reads slot data of its own.
                    if ((flags & 0x1000) != 0) {
                        animTables[i][6] = animTables[i][8] = animTables[i][9] = animTables[i][7] = frame0;
                    }
                    // Slots 0 to 3 always start as the first frame. These shared assignments must
                    // come before the loop, so a slot whose bit is set gets its own data instead.
                    // Slots 4, 5, 10 and 11 stay null unless their bit is set.
                    animTables[i][0] = animTables[i][1] = animTables[i][2] = animTables[i][3] = frame0;
                    // Slots whose bit is set get their own data
                    for (int f = 0; f < 12; f++) {
                        // Bit f means slot f has its own array next in the stream, and these are
                        // read in ascending slot order. Flags 0x0005 read data for slots 0 and 2.
                        if ((flags & 1 << f) != 0) {
                            animTables[i][f] = Localizer.readArray(lutStream);
                        }
                    }
                }
                MathUtil.frames = animTables;

                lutStream.close();
            }

            Sprite.setWidth(screenWidth);

            // ── Lazy sprite loading ────────────────────────────────────────
            if (isLoaded) {
                // The flag is cleared before loading, so sprites and lists load once per setting
                // of isLoaded.
                isLoaded = false;
                // Both sprites load together, guarded only by backgroundImage.
                if (backgroundImage == null) {
                    backgroundImage = new Sprite("a.png");
                    activeSprite = new Sprite("a2.png");
                }
                prepareLevelLists();
                loadLevelTables(false);
                loadLevelTables(true);
            }

            // ── Content height calculation ─────────────────────────────────
            contentHeight = 132;
            // loadLevelTables clears debugMode and isOnline when it rebuilds the lists. The extra
            // 16 and 4 pixels therefore apply only when that rebuild did not run. The height
            // ranges from 132 to 152.
            if (debugMode) contentHeight += 16;
            if (isOnline) contentHeight += 4;

            // loadLevelTables counts frameTicks up once per level opened. It restarts at zero
            // here.
            frameTicks = 0;
            Sprite.reset();
            closeResourceStream();
        } catch (Exception e) { }

        if (!finished) {
            app.screen = new GameScreen((byte) 2, (byte) 0);
        } else {
            Sprite.setState(53);
            exitPending = true;
        }
    }

    // ==================================================================
    //  loadLevelTables(boolean)
    // ==================================================================

    private static void loadLevelTables(boolean bestTimesOnly) {
        try {
            Runtime.getRuntime().gc();

            if (bestTimesOnly) {
                // This flag acts as a rebuild request. It is cleared before loading, so a failed
                // rebuild is not repeated until the flag is set again.
                if (!debugMode) return;
                debugMode = false;

                levelTableA = new Localizer();
                hintStrings = new Localizer();

                // openLevelStream reads aiLevel, so this loop overwrites aiLevel and the header
                // statics. Afterwards aiLevel is aiMode - 1, or unchanged if the loop does not
                // run.
                for (byte i = 0; i < aiMode; i++) {
                    frameTicks++;
                    aiLevel = i;
                    DataInputStream stream = openLevelStream();
                    levelTableA.add(levelName, null);
                    hintStrings.add(levelAuthor, null);
                    // If a level fails to open, the stream is null and close throws. The catch
                    // then ends the loop and leaves the lists short.
                    stream.close();
                }
            } else {
                if (!isOnline) return;
                isOnline = false;

                headNodeA = new Localizer();
                headNodeB = new Localizer();
                selectedIndex = 0;

                // Levels 16 to 19 come first, then itemCount stored entries. List index i maps to
                // aiLevel 16 + i for the first four entries.
                for (int i = 16; i < 20; i++) {
                    frameTicks++;
                    aiLevel = (byte) i;
                    DataInputStream stream = openLevelStream();
                    headNodeA.add(levelName, null);
                    headNodeB.add(levelAuthor, null);
                    stream.close();
                }

                for (int i = 0; i < itemCount; i++) {
                    headNodeA.add(itemNames[i], null);
                    headNodeB.add(itemDescriptions[i], null);
                }

                if (selectedIndex > headNodeA.count) {
                    selectedIndex = 0;
                }
            }

            closeResourceStream();
        } catch (Exception e) {
        }
    }

    // ==================================================================
    //  openLevelStream()
    // ==================================================================

    private static DataInputStream openLevelStream() {
        DataInputStream stream = null;
        try {
            // Levels 20 and up come from the "levels" record store, and infoLines[aiLevel - 20]
            // holds the record id as decimal text. A non-numeric line or a missing record ends in
            // a null stream.
            if (aiLevel >= 20) {
                int recordIndex = aiLevel - 20;
                RecordStore store = RecordStore.openRecordStore("levels", false);
                byte[] data = store.getRecord(Integer.parseInt(infoLines[recordIndex]));
                store.closeRecordStore();
                stream = new DataInputStream(new ByteArrayInputStream(data));
            } else if (aiLevel == -1) {
                // The String class is used only for the resource lookup from static code. The
                // leading slash makes the path absolute.
                stream = new DataInputStream("".getClass().getResourceAsStream("/level0.dat"));
            } else {
                stream = new DataInputStream("".getClass().getResourceAsStream("/" + levelNames[aiLevel]));
            }

            // In the header, a first byte of 1 means two one-byte codes resolved by
            // Localizer.fromByte. Otherwise two UTF strings follow. The size and flags bytes come
            // after either form.
            compactHeader = stream.readByte() == 1;
            if (compactHeader) {
                byte nameCode = stream.readByte();
                byte authorCode = stream.readByte();
                levelName = Localizer.fromByte(nameCode);
                levelAuthor = Localizer.fromByte(authorCode);
            } else {
                levelName = stream.readUTF();
                levelAuthor = stream.readUTF();
            }

            levelSize = stream.readByte();
            levelFlags = stream.readByte();
        } catch (Exception e) {
        }
        // If reading fails after opening, a partly read stream is returned, and the header statics
        // keep the previous level's values.
        return stream;
    }

    // ==================================================================
    //  resetCounter
    // ==================================================================

    public static void resetCounter() {
        Sprite.frameCounter = 0;
    }

    // ==================================================================
    //  array reading utilities
    // ==================================================================

    private static short[] readShortArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        short[] result = null;
        if (length > 0) {
            result = new short[length];
            for (int i = 0; i < length; i++) {
                result[i] = (short) stream.readShort();
            }
        }
        return result;
    }

    private static int[] readIntArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        int[] result = null;
        if (length > 0) {
            result = new int[length];
            for (int i = 0; i < length; i++) {
                result[i] = (int) stream.readInt();
            }
        }
        return result;
    }

    private static long[] readLongArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        long[] result = null;
        if (length > 0) {
            result = new long[length];
            for (int i = 0; i < length; i++) {
                result[i] = (long) stream.readLong();
            }
        }
        return result;
    }

    private static boolean[] readBooleanArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        boolean[] result = null;
        if (length > 0) {
            result = new boolean[length];
            for (int i = 0; i < length; i++) {
                result[i] = stream.readBoolean();
            }
        }
        return result;
    }

    /**
     * A negative row count throws NegativeArraySizeException. Individual rows may be null.
     */
    private static int[][] readIntMatrix(DataInputStream stream) throws IOException {
        int rows = stream.readByte();
        int[][] result = new int[rows][];
        for (int i = 0; i < rows; i++) {
            result[i] = readIntArray(stream);
        }
        return result;
    }

    private static byte[][] readByteMatrix(DataInputStream stream) throws IOException {
        int rows = stream.readByte();
        byte[][] result = new byte[rows][];
        for (int i = 0; i < rows; i++) {
            result[i] = Localizer.readArray(stream);
        }
        return result;
    }

    private static short[][] readShortMatrix(DataInputStream stream) throws IOException {
        int rows = stream.readByte();
        short[][] result = new short[rows][];
        for (int i = 0; i < rows; i++) {
            result[i] = readShortArray(stream);
        }
        return result;
    }

    // ==================================================================
    //  closeResourceStream()
    // ==================================================================

    public static void closeResourceStream() {
        if (dataIn != null) {
            try {
                dataIn.close();
                // The reference is cleared only after close succeeds. If close throws, it stays
                // set.
                dataIn = null;
            } catch (Exception e) { }
        }
    }

    // ==================================================================
    //  Secondary constructor – menu screens
    // ==================================================================

    private GameScreen(byte menuType) {
        this((byte) -3, (byte) 0);
        menuState = menuType;
        switch (menuType) {
            case 0:
            default:
                break;
            case 1:
                // The sprite is static and loaded once, so every screen built with this type
                // shares it.
                if (activeItem == null) {
                    activeItem = new Sprite("_i.png");
                }
                currentImage = activeItem;
                // This runs after currentImage is set, because layoutLines adds the image height
                // to the scroll limit.
                layoutLines(222);
                break;
            case 2:
                if (menuBackground == null) {
                    menuBackground = new Sprite("menu_bg.png");
                }
                currentImage = menuBackground;
                break;
        }
    }

    // ==================================================================
    //  setTitle(String)  – store the title and centre it horizontally
    // ==================================================================

    private void setTitle(String text) {
        fullText = text;
        chatText = "";
        cursorChar = ' ';
        // Subtraction binds tighter than >>, so this is (screenWidth - textWidth) / 2. A 176-pixel
        // screen and a 100-pixel title give 38. A title wider than the screen gives a negative x.
        textX = screenWidth - font.stringWidth(fullText) >> 1;
    }

    // ==================================================================
    //  layoutLines(int)
    // ==================================================================

    private void layoutLines(int textId) {
        String text = Localizer.get(textId);
        // Each "%U" in the text is replaced with getPlayerLabel(false).
        text = Localizer.format(text, "%U", getPlayerLabel(false));
        // This leaves three pixels of margin on each side.
        chatLog = Localizer.wrap(text, screenWidth - 3 - 3, font);
        lineHeight = font.getHeight() + 1;
        // Negative scroll bound: the text height plus one spare line, raised by the image height.
        // With 12-pixel lines and 10 lines this gives -132. A 40-pixel image makes it -92.
        scrollLimit = -(lineHeight * (chatLog.length + 1));
        if (currentImage != null) {
            scrollLimit += currentImage.height;
        }
        autoScroll = false;
        // Scrolling starts from the bottom edge of the screen.
        scrollCounter = screenHeight;
    }

    // ==================================================================
    //  clearSprites()
    // ==================================================================

    private void clearSprites() {
        cursorItem = null;
        buttonSprites = null;
        allySprites = null;
        animItems = null;
        currentImage = null;
        iconImages = null;
        cursorImage2 = null;
        overlayImage = null;
    }

    // ==================================================================
    //  wrapText(String, int, Font, char)
    // ==================================================================

    private static String[] wrapText(String text, int maxWidth, Font font, char separator) {
        lastIndex = 0;
        Vector lines = new Vector();
        int start = 0;
        int end = text.length();
        
        while (start < end) {
            lastIndex++;
            // A newline at the start of a line yields an empty line, so "\n\nab" gives "", "" and
            // "ab".
            if (text.charAt(start) == '\n') {
                lines.addElement("");
                start++;
                continue;
            }
            
            boolean found = false;
            // i starts at 1, so each line takes at least one character even if that character
            // alone is wider than maxWidth. This keeps the loop advancing.
            for (int i = 1; start + i < end; i++) {
                if (text.charAt(start + i) == '\n') {
                    lines.addElement(text.substring(start, start + i));
                    // The newline is consumed and not kept, so "ab\n" gives only "ab".
                    start += i + 1;
                    found = true;
                    break;
                }
                // The width of i + 1 characters is tested, so the overflowing character opens the
                // next line. With 6-pixel characters and maxWidth 20, the fourth character reaches
                // 24 pixels and the line keeps three.
                if (font.charsWidth(text.toCharArray(), start, i + 1) > maxWidth) {
                    lines.addElement(text.substring(start, start + i));
                    start += i;
                    found = true;
                    break;
                }
            }
            // The rest fits, or is a single character, so it becomes the last line.
            if (!found) {
                lines.addElement(text.substring(start));
                break;
            }
        }
        
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

}
