import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameScreen implements Runnable, CommandListener {
    public static AppConfig primaryMenu;
    public static AppConfig secondaryMenu;
    public static AppConfig currentMenu;
    public boolean dirty2;
    private Image[] images = new Image[6];
    private int choice;
    private int frameIndex2;
    private static boolean soundEnabled = true;
    private static int labelGap;
    public static boolean cheatInvincible = false;
    private static boolean cheatDebugFlag = false;
    public static final Font font;
    private static byte[] saveData;
    public static byte bulletSize;
    private static int[] indexTable;
    private static Sprite activeItem;
    private static Sprite buttonXk0;
    private static Sprite buttonZylsz;
    private static Sprite bossSprite;
    private static Sprite bulletSprite;
    private static Sprite buttonZ2ylsz;
    private static Sprite buttonSure;
    private static Sprite backButton;
    private static Sprite arrowSprite;
    private static Sprite cornerSprite;
    private static Image logoImage;
    private static Image bannerImage;
    static boolean paused;
    private static boolean dirty;
    private static int counter2;
    private static Sprite buttonXk1;
    private static Sprite buttonMsxz;
    private static Sprite buttonPhb;
    private static Sprite altEmblem;
    private static Sprite buttonZm;
    private static Sprite buttonXzjs;
    private static Sprite buttonXzgq;
    private static Sprite badgeSprite;
    private static Sprite buttonYxsz;
    private static Sprite buttonZsltj;
    private static Sprite buttonZsjsz;
    private static Sprite buttonZxzdt;
    private static Sprite buttonZxzzy;
    private static Sprite buttonZdwsz;
    private static Sprite buttonZjryx;
    private String modeHint = "Deathmatch, gi\u1ebft \u0111\u1ed1i ph\u01b0\u01a1ng s\u1ebd x\u00e1c \u0111\u1ecbnh s\u1ed1 l\u01b0\u1ee3ng c\u1ee7a k\u1ebft qu\u1ea3.";
    private Image[] logoImages;
    private static int logoCount;
    private static boolean introDone;
    public boolean inputFlag;
    private static long[] bestTimesA;
    private static long[] bestTimesB;
    private static byte difficultyLevel;
    private static byte flagBits;
    private static byte loadState;
    private static String enteredName;
    private static String currentTitle;
    private static boolean newRecord;
    public static byte dirA;
    public static byte colIndex;
    public static byte[] buttonStates;
    private static byte[][] keyBindings;
    public static Display app;
    private static byte currentLevel;
    private static String levelCode;
    public static int gameFlags;
    private static Sprite backgroundImage;
    public static boolean blinkState;
    public static long blinkTime;
    private static boolean isTutorial;
    private static long introStartTime;
    private static byte selectedIndex;
    private static boolean hasCustomName;
    private static byte aiMode;
    private boolean hasFocus;
    public static int screenWidth;
    public static int screenHeight;
    public byte state = -1;
    public static Sprite menuBackground;
    private short[] particleX;
    private byte[] inputBuffer2;
    private byte[] outputBuffer;
    private byte[] particleDrift;
    public int remainingLives;
    private boolean finished;
    private boolean exitPending;
    private int maxBullets = 5;
    private int fireRate = 1;
    private static Image cursorImage2;
    private byte menuState = 0;
    private int alphaA;
    private int alphaB;
    private char cursorChar = ' ';
    private byte[] packetBuffer;
    private int lineIndex;
    private boolean isHostLocal;
    private long clock;
    private int scrollCounter;
    private int scrollLimit;
    private long roundStart;
    private boolean autoScroll = true;
    private int fadeCounter;
    private byte fadeStep = 1;
    private boolean canMove = true;
    private long fadeTime;
    private Image overlayImage;
    private static int lastLevelScore;

    /**
     * Field order is the record layout, so adding or moving a field changes the saved format.
     * difficultyLevel and flagBits share one byte. gameFlags and lastLevelScore keep only their
     * low 8 bits. enteredName and currentTitle must not be null, because writeUTF cannot write
     * null.
     */
    private static byte[] serializeSettings() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out;
        (out = new DataOutputStream(buf)).writeByte(Constants.saveVersion);
        out.writeByte(difficultyLevel | flagBits);
        out.writeByte(aiMode);
        out.writeByte(currentLevel);
        out.writeByte(selectedIndex);
        out.writeByte(loadState);
        out.writeUTF(enteredName);
        out.writeUTF(currentTitle);
        out.writeBoolean(Sprite.soundOn);
        // A marker byte of 1 is followed by levelCode. A marker of 0 is followed by nothing, so a
        // reader has to check the marker before reading a string.
        if (hasCustomName) {
            out.writeByte((byte) 1);
            out.writeUTF(levelCode);
        } else {
            out.writeByte((byte) 0);
        }
        out.writeByte(gameFlags);
        out.writeByte(lastLevelScore);
        return buf.toByteArray();
    }

    /**
     * Takes the pending score from MathUtil.scoreValue, resets it to 0 and ranks it into one of
     * two ten-entry tables, highest first. useA picks bestTimesA and the second table otherwise.
     * Each table must hold at least ten entries.
     */
    public static void recordScore(boolean useA) {
        long score = MathUtil.scoreValue;
        MathUtil.scoreValue = 0L;
        boolean added = false;
        long[] table = useA ? bestTimesA : bestTimesB;
        // insert the score into the sorted top-ten table
        for (int i = 0; i < 10 && !added; i++) {
            // Strict comparison, so a score equal to an existing entry goes below it. A score not
            // above any entry is dropped. For example, with [900, 500, 400, ...] a score of 600
            // lands at index 1, 500 moves to 2 and the old last entry is lost.
            if (table[i] < score) {
                added = true;
                for (int j = 9; j > i; j--) {
                    table[j] = table[j - 1];
                }
                table[i] = score;
            }
        }
        // Table A is saved even when nothing was inserted. Table B is saved only when it changed.
        if (added || useA) {
            saveRecords();
            newRecord = useA;
        }
        // app.current must already be the screen that should show the score table, because
        // initMenu is called on it here; update() therefore replaces app.current before calling
        // this method.
        app.current.showTimedScores = !useA;
        app.current.initMenu((byte) 18, false);
        newRecord = true;
        setFlags(true, false);
    }

    /**
     * Expects ten longs, 80 bytes. Shorter data ends in an EOFException from readLong.
     */
    private static void loadScores(byte[] data, boolean useA) throws IOException {
        long[] table = useA ? bestTimesA : bestTimesB;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int i = 0; i < 10; i++) {
            table[i] = in.readLong();
        }
    }

    /**
     * Always produces exactly 80 bytes: ten longs of 8 bytes each, in table order.
     */
    private static byte[] scoresToBytes(boolean useA) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        long[] table = useA ? bestTimesA : bestTimesB;
        int i = 0;
        while (true) {
            if (i >= 10) {
                return buf.toByteArray();
            }
            out.writeLong(table[i]);
            i++;
        }
    }

    /**
     * The three keyBindings rows are written raw with no lengths, then dirA and colIndex. A reader
     * has to know each row's length in advance.
     */
    private static byte[] serializeConfig() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out;
        (out = new DataOutputStream(buf)).write(keyBindings[0]);
        out.write(keyBindings[1]);
        out.write(keyBindings[2]);
        out.writeByte(dirA);
        out.writeByte(colIndex);
        return buf.toByteArray();
    }

    public static final void saveRecords() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("all", true);
            // Any count other than four makes this branch append four records. On a new store
            // addRecord hands out IDs 1, 2, 3 and 4 in call order, which the setRecord branch
            // below depends on. Keep both branches in the same order.
            if (rs.getNumRecords() != 4) {
                byte[] data = serializeSettings();
                rs.addRecord(data, 0, data.length);
                byte[] scores = scoresToBytes(false);
                rs.addRecord(scores, 0, scores.length);
                byte[] scoresHard = scoresToBytes(true);
                rs.addRecord(scoresHard, 0, scoresHard.length);
                byte[] config = serializeConfig();
                rs.addRecord(config, 0, config.length);
            } else {
                byte[] data2 = serializeSettings();
                rs.setRecord(1, data2, 0, data2.length);
                byte[] scores2 = scoresToBytes(false);
                rs.setRecord(2, scores2, 0, scores2.length);
                byte[] scoresHard2 = scoresToBytes(true);
                rs.setRecord(3, scoresHard2, 0, scoresHard2.length);
                byte[] config2 = serializeConfig();
                rs.setRecord(4, config2, 0, config2.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * buttonStates holds two bytes per key, a kind and an id. Key 2 uses bytes 4 and 5. A kind of
     * -1 shows text 97 in place of the id. Otherwise the id indexes the Localizer table from 144
     * upward.
     */
    private static String describeKey(int index, boolean needQuotes) {
        byte kind = buttonStates[index << 1];
        byte id = buttonStates[(index << 1) + 1];
        if (needQuotes) {
            if (kind == -1) {
                return new StringBuffer().append("(").append(Localizer.get(97)).append(")").toString();
            }
            return new StringBuffer().append(Localizer.get(id + 144)).append("(").append(Localizer.get(54)).append(")").toString();
        }
        if (kind == -1) {
            return Localizer.get(97);
        }
        return Localizer.get(id + 144);
    }

    /**
     * state picks what gets loaded. -2 loads the first sprite batch, -1 and 1 start the worker
     * thread, and 2 builds the main menu. A logo that fails to load leaves a null entry in
     * logoImages.
     */
    public GameScreen(byte state, byte mapIndex) {
        Localizer.get(53);
        screenWidth = Display.width;
        screenHeight = Display.height;
        if ((logoCount = AppConfig.logoCount) > 0) {
            logoImages = new Image[logoCount];
            for (int i = 0; i < logoCount; i++) {
                try {
                    logoImages[i] = Image.createImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cheatDebugFlag) {
            aiMode = 12;
        }
        this.state = state;
        switch (state) {
            case -2:
                try {
                    Sprite.load(screenWidth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buttonXk0 = new Sprite("xk0.png");
                buttonZylsz = new Sprite("z_ylsz.png");
                bossSprite = new Sprite("sy.png");
                bulletSprite = new Sprite("z1_ylsz.png");
                buttonZ2ylsz = new Sprite("z2_ylsz.png");
                buttonXk1 = new Sprite("xk1.png");
                buttonZsltj = new Sprite("z_sltj.png");
                buttonZsjsz = new Sprite("z_sjsz.png");
                buttonSure = new Sprite("sure.png");
                backButton = new Sprite("back.png");
                try {
                    bannerImage = Image.createImage("/jt_sx.png");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                Sprite.prepare(Sprite.preloadSet);
                return;
            case -1:
                this.finished = true;
                new Thread(this).start();
                return;
            case 0:
                return;
            case 1:
                // Memory from the previous screen is collected twice, with a half-second pause in
                // between, before the thread starts.
                Runtime.getRuntime().gc();
                System.gc();
                try {
                    Thread.sleep(500L);
                } catch (Exception e3) {
                }
                Runtime.getRuntime().gc();
                System.gc();
                new Thread(this).start();
                return;
            case 2:
                loadLevelTables(true);
                Sprite.init();
                buttonMsxz = new Sprite("msxz.png");
                buttonPhb = new Sprite("phb.png");
                altEmblem = new Sprite("z_jq.png");
                buttonZm = new Sprite("z_m.png");
                buttonXzjs = new Sprite("xzjs.png");
                buttonXzgq = new Sprite("xzgq.png");
                badgeSprite = new Sprite("z_ms.png");
                buttonYxsz = new Sprite("yxsz.png");
                buttonZxzdt = new Sprite("z_xzdt.png");
                buttonZxzzy = new Sprite("z_xzzy.png");
                buttonZdwsz = new Sprite("z_dwsz.png");
                buttonZjryx = new Sprite("z_jryx.png");
                new Sprite("sd.png");
                arrowSprite = new Sprite("weapon_selected.png");
                cornerSprite = new Sprite("weapon_bj.png");
                try {
                    cursorImage2 = Image.createImage("/menu.png");
                    overlayImage = Image.createImage("/QQyx.png");
                    // The shift binds after the subtraction, so this halves the difference between
                    // bulletSize and the font height. For example, 30 and 14 give 8.
                    this.remainingLives = bulletSize - font.getHeight() >> 1;
                    menuBackground = new Sprite("menu_bg.png");
                    logoImage = Image.createImage("/cssm_use.png");
                    this.cursorItem = Sprite.spriteTable[53][0];
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                this.buttonSprites = Sprite.spriteTable[116];
                labelGap = -this.buttonSprites[0].yOffset;
                this.allySprites = Sprite.spriteTable[25];
                this.animItems = Sprite.spriteTable[51];
                allocateParticles(3);
                app.sound.play("menu", "midi", (byte) -1, true, (byte) 0);
                break;
            default:
                break;
        }
    }

    private Sprite[] buttonSprites;
    private Sprite[] allySprites;
    public Sprite[] animItems;
    private Sprite cursorItem;
    private String[] playerNames;
    private long deltaTime;
    private String fullText;
    private String chatText = "";
    private Sprite currentImage;

    /**
     * particleX stores an x and a y for each particle, so it needs twice the count. The other
     * three arrays hold one byte per particle.
     */
    public final void allocateParticles(int count) {
        this.particleX = new short[count << 1];
        this.inputBuffer2 = new byte[count];
        this.outputBuffer = new byte[count];
        this.particleDrift = new byte[count];
    }

    public void update() {
        long t = System.currentTimeMillis();
        updateBlink();
        // While dirty2 is set the current menu takes all updates and the screen logic below is
        // skipped.
        if (dirty2) {
            currentMenu.update();
            return;
        }
        if (this.state == 3) {
            if ((Display.pendingFlags & 64) != 0) {
                try {
                    System.out.println(new StringBuffer().append("url = ").append(AppConfig.url).toString());
                    ((MIDlet) Main.midlet).platformRequest(AppConfig.url);
                    Main.exit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((Display.pendingFlags & 128) != 0) {
                Main.exit();
            }
        }
        if (this.state == 1) {
            return;
        }
        if (this.state == -1 || this.state == -2) {
            if (dirty || paused) {
                handleInput();
            }
            // The intro runs in three steps. The first exit request swaps in a state 1 screen.
            // After that, two seconds go by on the splash. The last step clears the splash
            // resources and opens the main menu in state 2.
            if (this.exitPending) {
                if (!introDone) {
                    introDone = true;
                    GameScreen next = new GameScreen((byte) 1);
                    next.inputFlag = this.inputFlag;
                    app.current = next;
                    return;
                }
                if (!isTutorial) {
                    // introStartTime of 0 means the timer has not started yet.
                    if (introStartTime == 0) {
                        introStartTime = t;
                    }
                    // leave the splash after two seconds
                    if (t - introStartTime > 2000) {
                        isTutorial = true;
                        return;
                    }
                } else {
                    backgroundImage = null;
                    Sprite.spriteTable[77] = null;
                    Display.pendingFlags = 0;
                    app.current.state = 1;
                    Display.reset();
                    app.current = new GameScreen((byte) 2, (byte) 0);
                    app.sound.play("menu", "midi", (byte) -1, true, (byte) 0);
                }
            }
            return;
        }
        if (this.state == 2) {
            update2();
            updateParticles(false);
            this.hasFocus = true;
        }
        if (this.state == -3) {
            boolean doAction = false;
            // The blink flips every 200 ms of accumulated frame time.
            if (clock - blinkTime > 200L) {
                blinkTime = clock;
                blinkState = !blinkState;
            }
            this.inputFlag = false;
            clock += (long) Display.frameTime;
            if (this.canMove && clock - this.fadeTime > 50) {
                this.fadeTime = clock;
                this.fadeCounter += this.fadeStep;
                this.fadeCounter = -1;
                if (this.fadeCounter <= 0) {
                    this.canMove = false;
                    this.fadeCounter = -1;
                    // menuState 1 returns to the intro screen. 2 moves on to 3 and starts showing
                    // the wrapped text 224 line by line. 4 triggers the final action.
                    if (this.menuState == 1) {
                        app.current = new GameScreen((byte) -1, (byte) 0);
                    } else if (this.menuState == 2) {
                        this.menuState = 3;
                        this.playerNames = Localizer.wrap(Localizer.get(224), screenWidth - 20, font);
                        setTitle(this.playerNames[0]);
                        this.isHostLocal = true;
                        int size = this.playerNames.length;
                        this.packetBuffer = new byte[size];
                        // lines starting with "$NN" carry a one-based index prefix
                        for (int i3 = 0; i3 < size; i3++) {
                            this.packetBuffer[i3] = -1;
                            if (this.playerNames[i3].length() > 3) {
                                String num = this.playerNames[i3].substring(1, 3);
                                if (this.playerNames[i3].charAt(0) == 36) {
                                    // The two digits after '$' are stored zero-based and stripped
                                    // from the line, so "$03text" becomes index 2 with "text".
                                    // Lines without the prefix keep -1. After a '$', the next two
                                    // characters must be digits, since parseInt rejects anything
                                    // else.
                                    this.packetBuffer[i3] = (byte) (Integer.parseInt(num) - 1);
                                    this.playerNames[i3] = this.playerNames[i3].substring(3);
                                }
                            }
                        }
                    } else if (this.menuState == 4) {
                        doAction = true;
                    }
                } else if (this.fadeCounter >= (this.currentImage.height >> 1)) {
                    this.fadeCounter = this.currentImage.height >> 1;
                    this.canMove = false;
                    this.fadeStep = -1;
                }
            }
            // While autoScroll is off, scrollCounter drops by one every 70 ms. Reaching
            // scrollLimit turns autoScroll back on and allows movement again.
            if (clock - this.roundStart > 70 && !this.autoScroll) {
                this.roundStart = clock;
                this.scrollCounter--;
                if (this.scrollCounter <= this.scrollLimit) {
                    this.autoScroll = true;
                    this.canMove = true;
                }
            }
            if (this.isHostLocal) {
                int len = this.fullText.length();
                int cur = this.chatText.length();
                long d = clock - this.deltaTime;
                if (len != cur) {
                    // One character of fullText is revealed every 130 ms.
                    if (d > 130) {
                        this.deltaTime = clock;
                        this.chatText = new StringBuffer().append(this.chatText).append(this.fullText.charAt(cur)).toString();
                    }
                    if (this.fullText.charAt(cur) == ' ') {
                        this.cursorChar = ' ';
                    } else {
                        this.cursorChar = (char) (97 + ((char) MathUtil.random(25)));
                    }
                    // The next character fades in over those 130 ms. For example, d = 65 gives
                    // alphaB = 128, and the result is clamped to 0..255.
                    this.alphaB = ((int) d << 8) / 130;
                    if (this.alphaB < 0) {
                        this.alphaB = 0;
                    }
                    if (this.alphaB > 255) {
                        this.alphaB = 255;
                    }
                    this.alphaA = 255;
                } else {
                    this.cursorChar = ' ';
                    // A finished line stays for two seconds while alphaA falls from 255. For
                    // example, d = 1000 gives 127. After the last line, text 225 is laid out and
                    // the final action runs.
                    if (d > 2000) {
                        this.alphaA = 0;
                        this.lineIndex++;
                        if (this.lineIndex == this.playerNames.length) {
                            this.isHostLocal = false;
                            this.currentImage = null;
                            layoutLines(225);
                            this.menuState = 4;
                            doAction = true;
                        } else {
                            setTitle(this.playerNames[this.lineIndex]);
                        }
                    } else {
                        this.alphaA = 255 - ((int) d << 8) / 2000;
                        if (this.alphaA < 0) {
                            this.alphaA = 0;
                        }
                        if (this.alphaA > 255) {
                            this.alphaA = 255;
                        }
                    }
                }
            }
            // Either key flag 8192 or an internal trigger leaves this screen. Pending flags are
            // cleared first so the press does not carry over to the next screen.
            if ((Display.pendingFlags & 8192) != 0 || doAction) {
                Display.pendingFlags = 0;
                switch (this.menuState) {
                    case 1:
                        activeItem = null;
                        app.current = new GameScreen((byte) -1, (byte) 0);
                        return;
                    case 2:
                    case 3:
                    case 4:
                        app.current = new GameScreen((byte) 2, (byte) 0);
                        recordScore(Constants.scoreMode == 1);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * inputBuffer2 holds each particle's remaining life and outputBuffer its decay per step, from
     * random(5) + 5. A particle at 0 respawns at a random position with life 127. For example, a
     * decay of 7 lasts 19 steps.
     */
    public final void updateParticles(boolean fast) {
        for (int i = 0; i < this.inputBuffer2.length; i++) {
            if (this.inputBuffer2[i] == 0) {
                // Keeps random from being called with 0. fireRate becomes 0 here, so drift is then
                // 0 as well.
                if (this.maxBullets == 0) {
                    this.maxBullets = 1;
                    this.fireRate = 0;
                }
                this.inputBuffer2[i] = Byte.MAX_VALUE;
                this.particleX[i << 1] = (short) MathUtil.random(screenWidth);
                this.particleX[(i << 1) + 1] = (short) MathUtil.random(screenHeight);
                this.outputBuffer[i] = (byte) (MathUtil.random(5) + 5);
                // Drift is non-zero only for fast particles. It is subtracted from x each step, so
                // particles move left.
                this.particleDrift[i] = fast ? (byte) (this.fireRate * (MathUtil.random(this.maxBullets) + this.maxBullets)) : 0;
            } else {
                short[] sArr = this.particleX;
                int i2 = i << 1;
                sArr[i2] = (short) (sArr[i2] - this.particleDrift[i]);
                byte[] bArr = this.inputBuffer2;
                bArr[i] = (byte) (bArr[i] - this.outputBuffer[i]);
                // Life is clamped at 0 so the particle respawns on the next call.
                if (this.inputBuffer2[i] < 0) {
                    this.inputBuffer2[i] = 0;
                }
            }
        }
    }
}
