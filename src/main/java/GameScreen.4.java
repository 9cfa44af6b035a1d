import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class GameScreen implements Runnable, CommandListener {
    public static AppConfig activeView;
    public static AppConfig menuOptions;
    public static AppConfig altScreen;
    public static AppConfig currentMenu;
    public boolean dirty2;

    private Image[] images = new Image[6];
    private int choice;
    public int slot;
    private int frameIndex2;
    private int cellIndex;
    private static boolean soundEnabled = true;
    private static boolean graphicsReady = true;
    private static int blinkPhase = -1;
    private static int delayMs = 200;
    private static int counter = 0;
    private static boolean finishedFlag;
    public static byte defaultMode = 1;
    public static boolean cheatInvincible = false;
    private static boolean cheatDebugFlag = false;
    public static boolean cheatUnlockAll = false;
    public static boolean exitRequested = false;
    public static final Font font;
    private static byte[] saveData;
    private static int[] indexTable;
    private static String[] blankLines;
    private static byte[][] choiceTable;
    private static byte[] choiceColumn;
    private static byte[] frameSetD;
    private static boolean confirmPending;
    private static boolean firstRun;
    private boolean hasLoaded = false;
    private static int cursorCol;
    private static int animFrame;
    static boolean paused;
    private static int counter2;
    static int savedRowSecond;
    private int pageOffset = 0;
    private static boolean extraUnlocked;
    private boolean fourthUnlocked = false;
    private boolean forceHint = false;
    private boolean gridMode = false;
    private int elapsed = 0;
    private int ammo = 0;
    private int cursorB = 0;
    private int gridPage = 0;
    private int currentPos = 0;
    private int angle = 0;
    private int introIndex = 0;
    private boolean isTwoPlayer = false;
    private int optionIndex = 0;
    private int optionSlot = 0;
    private boolean allowInput = true;
    private int menuRow = 0;
    private int maxRounds = 0;
    private int roundTimer = 0;
    private int rowC = 0;
    private boolean hideTeams = false;
    private int row = 0;
    private int cameraY = 0;
    private int prevX = 0;
    private int firstChoice = 0;
    private int prevAngle = 0;
    static boolean exitFlag;
    static byte connectionState;
    private Image backgroundImage2;
    private Image cursorImage;
    public static byte nextMode;
    public static byte dirA;
    public static byte colIndex;
    public static byte currentSet;
    public static byte[] buttonStates;
    private static byte[][] keyBindings;
    public static Display app;
    private static byte levelFlags;
    public static byte aiLevel;
    private static byte currentLevel;
    private static String levelCode;
    public static int gameFlags;
    private static byte hintIndex;
    private static byte buttonIndex;
    private static byte cancelIndex;
    private static byte keyDownState;
    private static byte helpIndex;
    private static byte backIndex;
    private static byte extraIndex;
    private static byte keyPauseState;
    private static boolean isMuted;
    private static boolean hasRightSoft;
    private static String cmdText;
    private static String cmdLabel;
    private static byte gameState;
    private static boolean confirmed;
    private static byte cursorMode;
    private static byte selectedIndex;
    private static TextBox inputBox;
    private static boolean hasCustomName;
    private static Command okCommand;
    private static Command backCommand;
    private static int frameIndex;
    private static Localizer optionSource;
    private static boolean debugMode;

    private byte facing;
    public byte state = -1;
    public boolean atTitle;
    private byte[] rowTypes;
    private String[] itemTexts;
    private String[][] detailTexts;
    private Sprite[] iconImages;
    private byte focusId = -1;
    private byte activeTab;
    private int mapWidth;
    private int itemCount2;
    private int cursor;
    private int firstVisibleRow;
    private int offsetY;
    private int selectedRowY;
    private int sleepMs = 50;
    private int selectedLabelWidth;
    private int pageCount;
    private int pageIndex;
    private int textWidth;
    private boolean hardMode;
    private int lastPing;

    private static int lastLevelScore;
    private static final int[] keyCodes;
    private static final String[] cheatCodes;
    private static StringBuffer inputBuffer;
    private int[] blockPhase;
    private int[] blockDelay;
    private int[] blockTimer;
    private int[] comboCounts = new int[5];


    /**
     * Handles one call's worth of key input for the current menu, chosen by focusId. Bit 2 moves
     * back and bit 4 moves forward. Bits 8 and 16 step a value by -1 and +1. Bits 32 and 64 (mask
     * 96) select, and bit 128 goes back.
     */
    public final void handleInput() {
        // A focusId of -1 means no menu has been built yet, so the first call opens menu 0.
        if (this.focusId == -1) initMenu((byte) 0, false);
        if (this.focusId == 2) {
            // Each positive count drops by 6 per call and may go negative for one call before
            // being clamped, e.g. 10, 4, -2, 0.
            for (int i = 0; i < 5; i++) {
                if (comboCounts[i] > 0) {
                    comboCounts[i] -= 6;
                } else {
                    comboCounts[i] = 0;
                }
            }
        }
        if (this.focusId == 18) {
            // Falls by 4 every call on this screen, with no lower bound.
            this.lastPing -= 4;
        }
        // keys is a snapshot of Display.keys taken once per call. Later branches test this copy,
        // so clearing Display.keys inside one branch does not stop a later branch in the same call
        // from acting on the same press.
        int keys = Display.keys;
        if (this.focusId == 20) {
            if ((keys & 2) != 0) {
                // cursorCol walks 0..3 and wraps. Each wrap toggles animFrame between 0 and 1, so
                // the two halves form one eight-step loop.
                if (cursorCol > 0) {
                    cursorCol--;
                } else {
                    if (animFrame == 0) animFrame = 1;
                    else animFrame = 0;
                    cursorCol = 3;
                }
            } else if ((Display.keys & 4) != 0) {
                if (cursorCol < 3) {
                    cursorCol++;
                } else {
                    if (animFrame == 0) animFrame = 1;
                    else animFrame = 0;
                    cursorCol = 0;
                }
            } else if ((keys & 32) != 0) {
                // animFrame picks which saved row receives the column: counter2 for 0,
                // savedRowSecond for 1.
                switch (animFrame) {
                    case 0:
                        counter2 = cursorCol;
                        break;
                    case 1:
                        GameScreen.savedRowSecond = cursorCol;
                        break;
                    default:
                        break;
                }
                // leftSelected is refreshed from animFrame only further down, so this scroll uses
                // the side recorded on the previous call. Each row is 30 units, e.g. row 3 scrolls
                // to 90.
                if (Config.leftSelected) {
                    app.leftPanel.scrollTo(GameScreen.counter2 * 30, false);
                } else {
                    app.rightPanel.scrollTo(GameScreen.savedRowSecond * 30, false);
                }
            }
            if (animFrame == 0) Config.leftSelected = true;
            else Config.leftSelected = false;
            // Display.keys is cleared here because the return skips the clear below.
            if ((keys & 64) != 0) {
                animFrame = 0;
                cursorCol = 0;
                initMenu((byte) 0, true);
                Display.keys = 0;
                return;
            }
            // Only the grid position is reset here. Saving and leaving for menu 0 happen in the
            // back-key handling at the end, which still sees bit 128 in the snapshot.
            if ((keys & 128) != 0) {
                animFrame = 0;
                cursorCol = 0;
            }
            Display.keys = 0;
            if (keys != 0) {
                // typed digits are collected and matched against the cheat codes
                int found = -1;
                // A key value must equal a keyCodes entry exactly, so a press with several bits
                // matches nothing. On duplicates the last matching index wins.
                for (int j = 0; j < keyCodes.length; j++) {
                    if (keys == keyCodes[j]) {
                        found = j;
                    }
                }
                if (found != -1) {
                    // The index is stored as a digit character, e.g. index 3 appends '3'.
                    inputBuffer.append((char) (found + 48));
                    Display.keys = 0;
                    int matched = 0;
                    String typed = inputBuffer.toString();
                    for (int cheat = 0; cheat < cheatCodes.length; cheat++) {
                        // Only the length is compared, not the prefix. The buffer is kept until it
                        // is longer than every cheat code, then discarded.
                        if (typed.length() <= cheatCodes[cheat].length()) {
                            matched = 1;
                            if (typed.equals(cheatCodes[cheat])) {
                                if (cheat == 0) {
                                    cheatInvincible = true;
                                } else if (cheat == 1) {
                                    cheatDebugFlag = true;
                                    debugMode = true;
                                    // Besides the flag, this cheat turns on debugMode and reloads
                                    // the level tables with the debug argument.
                                    loadLevelTables(true);
                                } else if (cheat == 2) {
                                    cheatUnlockAll = true;
                                } else if (cheat == 3) {
                                    exitRequested = true;
                                }
                            }
                        }
                    }
                    if (matched == 0) {
                        inputBuffer = new StringBuffer();
                    }
                } else {
                    // Any key that is not in keyCodes restarts the typed sequence.
                    inputBuffer = new StringBuffer();
                }
            }
        }
        // pageOffset scrolls the list while the cursor sits on row 1. The limit is 3 normally, 1
        // when extraUnlocked, and 4 when fourthUnlocked. Reaching 4 sets forceHint.
        if ((keys & 4) != 0) {
            if (!this.fourthUnlocked) {
                if (!GameScreen.extraUnlocked) {
                    if (this.cursor == 1 && this.pageOffset < 3) {
                        this.pageOffset++;
                    }
                } else if (this.cursor == 1 && this.pageOffset <= 0) {
                    this.pageOffset++;
                }
            } else {
                if (this.cursor == 1 && this.pageOffset < 4) {
                    this.pageOffset++;
                }
                if (this.pageOffset == 4) {
                    this.forceHint = true;
                }
            }
            // The cursor stops at the last item and does not wrap.
            if (this.cursor != this.itemCount2 - 1) {
                this.cursor++;
            }
            Display.keys = 0;
            // firstVisibleRow follows the cursor so that the cursor is never more than mapWidth
            // rows below it.
            if (this.cursor > this.firstVisibleRow + this.mapWidth) {
                this.firstVisibleRow++;
            }
            // Per-menu caps on the cursor: focus 1 and 17 stop at 1, focus 0 at 3, and focus 2, 3,
            // 34 and 35 at 2.
            if (this.cursor > 1 && this.focusId == 1) {
                this.cursor = 1;
            } else if (this.cursor > 3 && this.focusId == 0) {
                this.cursor = 3;
            } else if (this.cursor > 1 && this.focusId == 17) {
                this.cursor = 1;
            } else if (this.cursor > 2 && this.focusId == 10) {
                this.cursor = 1;
            } else if (this.cursor > 2 && this.focusId == 2) {
                this.cursor = 2;
            } else if (this.cursor > 2 && this.focusId == 3) {
                this.cursor = 2;
            } else if (this.cursor > 2 && this.focusId == 34) {
                this.cursor = 2;
            } else if (this.cursor > 2 && this.focusId == 35) {
                this.cursor = 2;
            }
            if (this.focusId == 32) {
                // Slots form rows of two, (0,1), (2,3), (4,5), and down moves two slots with wrap.
                // Slot 5 exists only while altScreen is not enabled, so 1 and 3 then wrap to 0.
                int maxSlot = altScreen.enabled ? 4 : 5;
                // frameIndex2 always follows the target slot by one table: 0→1, 1→2, 2→3, 3→0,
                // 4→1, 5→0. The up branch and the left/right handling below use the same table.
                if (this.slot == 0) {
                    frameIndex2 = 3;
                    this.slot = 2;
                } else if (this.slot == 1) {
                    frameIndex2 = 0;
                    this.slot = 3;
                } else if (this.slot == 2) {
                    frameIndex2 = 1;
                    this.slot = 4;
                } else if (this.slot == 3) {
                    if (maxSlot == 4) {
                        frameIndex2 = 1;
                        this.slot = 0;
                    } else {
                        frameIndex2 = 0;
                        this.slot = 5;
                    }
                } else if (this.slot == 4) {
                    frameIndex2 = 1;
                    this.slot = 0;
                } else if (this.slot == 5) {
                    frameIndex2 = 2;
                    this.slot = 1;
                }
            }
        }
        if ((keys & 2) != 0) {
            if (this.focusId == 32) {
                int maxSlot = altScreen.enabled ? 4 : 5;
                if (this.slot == 0) {
                    frameIndex2 = 1;
                    this.slot = 4;
                } else if (this.slot == 1) {
                    if (maxSlot == 4) {
                        frameIndex2 = 1;
                        this.slot = 0;
                    } else {
                        frameIndex2 = 0;
                        this.slot = 5;
                    }
                } else if (this.slot == 2) {
                    frameIndex2 = 1;
                    this.slot = 0;
                } else if (this.slot == 3) {
                    frameIndex2 = 2;
                    this.slot = 1;
                } else if (this.slot == 4) {
                    frameIndex2 = 3;
                    this.slot = 2;
                } else if (this.slot == 5) {
                    frameIndex2 = 0;
                    this.slot = 3;
                }
            }
            // When extraUnlocked is not set, moving up on row 0 also clears forceHint once
            // pageOffset is below 4.
            if (GameScreen.extraUnlocked) {
                if (this.cursor == 0 && this.pageOffset > 0) {
                    this.pageOffset--;
                }
            } else if (this.cursor == 0) {
                if (this.pageOffset > 0) {
                    this.pageOffset--;
                }
                if (this.pageOffset < 4) {
                    this.forceHint = false;
                }
            }
            if (this.cursor != 0) {
                this.cursor--;
            }
            Display.keys = 0;
            if (this.cursor < this.firstVisibleRow) {
                this.firstVisibleRow--;
            }
        }
        if (this.focusId == 10) {
            if ((keys & 96) != 0) {
                Display.keys = 0;
                // The picked entry includes the scroll, e.g. cursor 1 with pageOffset 4 gives 5.
                // An entry of 5 is stored in the binding as 0.
                GameScreen.gameFlags = this.cursor + this.pageOffset;
                if (!extraUnlocked) {
                    if (this.facing == 0) {
                        // Each facing owns two bytes in buttonStates: [facing*2] holds a mode of
                        // -1, 0 or 1, and [facing*2+1] holds the entry. For example, facing 3 uses
                        // bytes 6 and 7. Facing 0 is always mode 0 and facing 2 always mode 1.
                        // Facings 1 and 3 get -1 when pageOffset has reached 4.
                        buttonStates[this.facing << 1] = 0;
                        buttonStates[(this.facing << 1) + 1] = (byte) (gameFlags == 5 ? 0 : gameFlags);
                    } else if (this.facing == 1) {
                        if (pageOffset == 4) {
                            buttonStates[this.facing << 1] = -1;
                        } else {
                            buttonStates[this.facing << 1] = 1;
                        }
                        buttonStates[(this.facing << 1) + 1] = (byte) (gameFlags == 5 ? 0 : gameFlags);
                    } else if (this.facing == 2) {
                        buttonStates[this.facing << 1] = 1;
                        buttonStates[(this.facing << 1) + 1] = (byte) (gameFlags == 5 ? 0 : gameFlags);
                    } else if (this.facing == 3) {
                        if (this.pageOffset == 4) {
                            buttonStates[this.facing << 1] = -1;
                        } else {
                            buttonStates[this.facing << 1] = 1;
                        }
                        buttonStates[(this.facing << 1) + 1] = (byte) (gameFlags == 5 ? 0 : gameFlags);
                    }
                    Sprite[] sprites;
                    byte spriteIdx;
                    if (this.facing == 0) {
                        this.itemTexts[buttonIndex] = getPlayerLabel(true);
                    } else {
                        int labelId;
                        // Modes -1, 0 and 1 show strings 96, 94 and 95.
                        switch (buttonStates[this.facing << 1]) {
                            case -1:
                                labelId = 96;
                                break;
                            case 0:
                                labelId = 94;
                                break;
                            case 1:
                                labelId = 95;
                                break;
                            default:
                                labelId = -1;
                                break;
                        }
                        this.itemTexts[buttonIndex] = Localizer.get(labelId);
                    }
                    this.itemTexts[cancelIndex] = describeKey(this.facing, false);
                    // Mode -1 gives no icon and blank detail lines. Otherwise the icon comes from
                    // Sprite.table at entry + 12 and the detail from string entry + 162, e.g.
                    // entry 2 uses sprite set 14 and string 164.
                    spriteIdx = (buttonStates[this.facing << 1] == -1 ? (byte) -1
                            : (byte) (buttonStates[(this.facing << 1) + 1] + 12));
                    sprites = spriteIdx >= 0 ? Sprite.table[spriteIdx] : null;
                    this.iconImages[keyDownState] = sprites != null ? sprites[0] : null;
                    this.detailTexts[GameScreen.helpIndex] = spriteIdx >= 0
                            ? Localizer.wrap(buttonStates[this.facing << 1] == -1 ? ""
                                            : Localizer.get(buttonStates[(this.facing << 1) + 1] + 162),
                                    this.textWidth, GameScreen.font)
                            : GameScreen.blankLines;
                }
            }
            // This test reads the same snapshot as the block above, so both run on one press: the
            // bindings are written first, then the screen moves to menu 31 or 35.
            if ((keys & 96) != 0) {
                Display.keys = 0;
                GameScreen.gameFlags = this.cursor + this.pageOffset;
                if (GameScreen.extraUnlocked) {
                    initMenu((byte) 31, false);
                    return;
                }
                initMenu((byte) 35, false);
                return;
            }
        }
        if (this.focusId == 2) {
            // Two levels: outside the grid, elapsed picks a row 0..2 and gridPage shifts the rows
            // by one. Inside the grid, ammo picks a column 0..3.
            if (this.gridMode) {
                if ((keys & 2) != 0) {
                    if (this.ammo != 0) {
                        this.ammo--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.ammo < 3) {
                        this.ammo++;
                    }
                    if (this.ammo > 3) {
                        this.ammo = 3;
                    }
                }
                // Four cells per row, e.g. cursorB 2, gridPage 1, ammo 3 gives (3 << 2) + 3 = 15.
                this.cellIndex = ((this.cursorB + this.gridPage) << 2) + this.ammo;
            } else {
                if ((keys & 2) != 0) {
                    if (this.elapsed != 0) {
                        this.elapsed--;
                    } else if (this.gridPage > 0) {
                        this.gridPage--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.elapsed == 2 && this.gridPage == 0) {
                        this.gridPage = 1;
                    }
                    if (this.elapsed < 2) {
                        this.elapsed++;
                    }
                    if (this.elapsed > 2) {
                        this.elapsed = 2;
                    }
                }
            }
            // Bit 16 enters the grid on the highlighted row. Bit 8 leaves it and puts the outer
            // position back to menuRow.
            if ((keys & 8) != 0) {
                this.elapsed = this.menuRow;
                this.gridMode = false;
            } else if ((keys & 16) != 0) {
                this.cursorB = this.elapsed;
                this.gridMode = true;
            }
        }
        if (this.focusId == 34) {
            // isTwoPlayer marks editing one option. optionSlot 0..3 is its value, and select
            // stores it into the option given by menuRow.
            if (this.isTwoPlayer) {
                if ((keys & 2) != 0) {
                    if (this.optionSlot != 0) {
                        this.optionSlot--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.optionSlot < 3) {
                        this.optionSlot++;
                    }
                    if (this.optionSlot > 3) {
                        this.optionSlot = 3;
                    }
                } else if ((keys & 32) != 0) {
                    switch (this.menuRow) {
                        case 0:
                            this.maxRounds = this.optionSlot;
                            break;
                        case 1:
                            this.roundTimer = this.optionSlot;
                            break;
                        case 2:
                            this.rowC = this.optionSlot;
                            break;
                        default:
                            break;
                    }
                } else if ((keys & 64) != 0) {
                    initMenu((byte) 35, false);
                }
                // Republished on every call while editing. choiceTable[currentSet] and
                // choiceColumn need at least four entries each, since the values reach 3.
                colIndex = (byte) maxRounds;
                itemTexts[buttonIndex] = Localizer.get(choiceTable[currentSet][maxRounds]);
                dirA = (byte) roundTimer;
                itemTexts[cancelIndex] = Localizer.get(choiceColumn[roundTimer]);
                selectedIndex = (byte) this.rowC;
            } else if ((keys & 2) != 0) {
                if (this.optionIndex > 0) {
                    this.optionIndex--;
                }
                this.allowInput = true;
            } else if ((keys & 4) != 0) {
                if (this.optionIndex < 2) {
                    this.optionIndex++;
                }
                this.allowInput = false;
            }
            if ((keys & 8) != 0) {
                this.optionIndex = this.menuRow;
                this.isTwoPlayer = false;
            } else if ((keys & 16) != 0) {
                // Bits 16 and 32 both open the highlighted option for editing.
                this.menuRow = this.optionIndex;
                this.isTwoPlayer = true;
            } else if ((keys & 32) != 0) {
                this.menuRow = this.optionIndex;
                this.isTwoPlayer = true;
            } else if ((keys & 64) != 0) {
                initMenu((byte) 35, false);
            }
            if ((keys & 128) != 0) {
                initMenu((byte) 3, false);
            }
            // Focus 34 returns here, so it skips the shared scrolling and select/step/back
            // dispatch below. Its back key is handled just above.
            Display.keys = 0;
            return;
        }
        if (this.focusId == 35) {
            // Bit 64 confirms from any row of menu 35.
            int confirm = 0;
            if ((keys & 64) != 0) {
                confirm = 1;
            }
            if (this.hideTeams) {
                if ((keys & 2) != 0) {
                    if (this.cameraY != 0) {
                        this.cameraY--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.cameraY <= 0) {
                        this.cameraY++;
                    }
                    if (this.cameraY > 1) {
                        this.cameraY = 1;
                    }
                } else if ((keys & 32) != 0) {
                    Display.keys = 0;
                    switch (this.prevX) {
                        case 0:
                            this.firstChoice = this.cameraY;
                            break;
                        case 1:
                            this.prevAngle = this.cameraY;
                            this.pageOffset = 0;
                            // facing is firstChoice * 2 + prevAngle, e.g. firstChoice 1 with
                            // prevAngle 1 gives facing 3.
                            if (this.firstChoice == 0) {
                                this.facing = (byte) (this.prevAngle == 0 ? 0 : 1);
                            } else {
                                this.facing = (byte) (this.prevAngle == 0 ? 2 : 3);
                            }
                            // Choosing entry 1 allows pageOffset to reach 4 in menu 10, which
                            // gives mode -1. Any other choice turns that off and clears forceHint.
                            if (this.cameraY == 1) {
                                this.fourthUnlocked = true;
                            } else {
                                this.fourthUnlocked = false;
                                this.forceHint = false;
                            }
                            initMenu((byte) 10, false);
                            break;
                        default:
                            break;
                    }
                }
            } else if ((keys & 2) != 0) {
                if (row != 0) {
                    row--;
                }
            } else if ((keys & 4) != 0) {
                if (row < 2) {
                    row++;
                }
                if (row > 2) {
                    row = 2;
                }
            }

            // Row 2 is the confirm row. Rows 0 and 1 open a two-choice sub-list with bits 16 or 32
            // and close it with bit 8.
            if (row != 2) {
                if ((keys & 8) != 0) {
                    row = prevX;
                    hideTeams = false;
                } else if ((keys & 16) != 0) {
                    cameraY = 0;
                    prevX = row;
                    hideTeams = true;
                } else if ((keys & 32) != 0) {
                    cameraY = 0;
                    prevX = row;
                    hideTeams = true;
                }
            } else if ((keys & 32) != 0) {
                confirm = 1;
            }

            if (confirm != 0) {
                // buttonStates is the working copy of the current set's bindings, loaded in menu
                // 3. Confirming writes it back before saving, so its length must not exceed
                // keyBindings[currentSet].
                System.arraycopy(buttonStates, 0, keyBindings[currentSet], 0, buttonStates.length);
                saveRecords();
                nextMode = defaultMode;
                levelFlags = 1;
                // Same game start as menu 4: selectedIndex is stored in aiLevel offset by 16, the
                // maths state is reset, and a new GameScreen is queued.
                aiLevel = (byte) (selectedIndex + 16);
                MathUtil.reset();
                GameScreen.app.nextScreen = new GameScreen((byte) 1, (byte) 0);
            }
        }
        // offsetY moves toward selectedRowY with a step of 8 per call. Focus 16 jumps straight
        // there.
        this.offsetY = stepTowards(this.offsetY, this.selectedRowY, 8);
        if (this.focusId == 16) {
            this.offsetY = this.selectedRowY;
        }
        this.sleepMs = stepTowards(this.sleepMs, this.selectedLabelWidth, 5);
        updateAlphas(false);
        // find the row that holds the cursor, counting only selectable rows
        int rowIndex = -1;
        GameScreen.frameIndex = -1;
        int idx = 0;
        while (true) {
            if (idx >= this.activeTab) break;
            rowIndex++;
            if (this.rowTypes[idx] == 1 || this.rowTypes[idx] == 2) {
                GameScreen.frameIndex++;
                if (GameScreen.frameIndex == this.cursor) {
                    // Pushing idx to activeTab ends the loop with rowIndex left on the found row.
                    idx = this.activeTab;
                }
            }
            idx++;
        }
        // These are plain bits 8 and 16. Below they act as a step of -1 or +1.
        int cancelKey = (keys & 8) != 0 ? 1 : 0;
        int confirmKey = (keys & 16) != 0 ? 1 : 0;
        // Select is handled alone: every path clears Display.keys and returns before the step and
        // back handling.
        if ((keys & 96) != 0) {
            Display.keys = 0;
            switch (this.focusId) {
                case 0:
                    // On the title, rows 0..5 map directly to actions, and row 5 quits.
                    if (this.atTitle) {
                        switch (this.cursor) {
                            case 0:
                                ((Constants) this).select();
                                break;
                            case 1:
                                initMenu((byte) 11, false);
                                break;
                            case 2:
                                initMenu((byte) 20, false);
                                break;
                            case 3:
                                initMenu((byte) 15, false);
                                break;
                            case 4:
                                initMenu((byte) 12, false);
                                break;
                            case 5:
                                Main.quit();
                                return;
                            default:
                                return;
                        }
                        break;
                    }
                    // Outside the title, the item is chosen by choice, which left/right cycle,
                    // compared against the index bytes.
                    if (this.choice == hintIndex) {
                        if (this.atTitle) {
                            ((Constants) this).select();
                            return;
                        }
                        initMenu((byte) 1, false);
                        return;
                    }
                    if (this.choice == keyDownState) {
                        initMenu((byte) 11, false);
                        return;
                    }
                    if (this.choice == backIndex) {
                        initMenu((byte) 17, false);
                        return;
                    }
                    if (this.choice == helpIndex) {
                        initMenu((byte) 12, false);
                        return;
                    }
                    if (this.choice == buttonIndex) {
                        // With currentLevel 0 this item only sets confirmPending and stays on the
                        // menu.
                        if (currentLevel == 0) {
                            confirmPending = true;
                            return;
                        }
                        initMenu((byte) 15, true);
                        return;
                    }
                    if (this.choice == extraIndex) {
                        initMenu((byte) 15, true);
                        return;
                    }
                    if (this.choice == 0) {
                        if (this.atTitle) {
                            initMenu((byte) 15, false);
                            return;
                        }
                        initMenu((byte) 13, false);
                        return;
                    }
                    if (this.choice == cancelIndex) {
                        initMenu((byte) 20, false);
                        return;
                    }
                    if (this.choice == keyPauseState) {
                        try {
                            // If the URL cannot be opened, the trace is printed and the app keeps
                            // running. Otherwise it quits.
                            Main.midlet.platformRequest(AppConfig.url);
                            Main.quit();
                            return;
                        } catch (ConnectionNotFoundException err) {
                            err.printStackTrace();
                            return;
                        }
                    }
                    break;
                case 1:
                    if (this.cursor == hintIndex) {
                        // Without a custom name, a message page (menu 19) is shown with strings
                        // 131 and 132 and gameState 2.
                        if (!hasCustomName) {
                            String message = Localizer.get(132);
                            String title = Localizer.get(131);
                            gameState = 2;
                            cmdText = title;
                            cmdLabel = message;
                            hasRightSoft = true;
                            initMenu((byte) 19, false);
                            Display.keys = 0;
                            return;
                        }
                        // When none of the unlock flags is set and menuOptions is not enabled, the
                        // app switches to menuOptions. dirty2 is toggled, not set.
                        if (!AppConfig.unlocked && !AppConfig.activated && !AppConfig.purchased && !menuOptions.enabled) {
                            currentMenu = menuOptions;
                            this.dirty2 = !this.dirty2;
                            return;
                        }
                        // With progress saved, presses alternate: one clears firstRun and stays,
                        // the next sets it again and opens menu 10.
                        if (currentLevel > 0 && firstRun) {
                            firstRun = false;
                            return;
                        }
                        firstRun = true;
                        extraUnlocked = true;
                        this.fourthUnlocked = false;
                        this.forceHint = false;
                        this.pageOffset = 0;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (this.cursor == buttonIndex) {
                        // Without menuOptions enabled or the unlocked flag, only hasLoaded is set
                        // and the menu stays.
                        if (!menuOptions.enabled && !AppConfig.unlocked) {
                            this.hasLoaded = true;
                            return;
                        }
                        extraUnlocked = false;
                        initMenu((byte) 3, false);
                        return;
                    }
                    break;
                case 2:
                    System.out.println("lsdasdasadasdasdas");
                    initMenu((byte) 31, false);
                    return;
                case 3:
                    switch (this.cursor) {
                        case 0:
                            currentSet = 0;
                            this.currentPos = this.cursor;
                            this.angle = 1;
                            break;
                        case 1:
                            currentSet = 1;
                            this.currentPos = this.cursor;
                            this.angle = 1;
                            this.introIndex = 0;
                            break;
                        case 2:
                            currentSet = 2;
                            this.currentPos = this.cursor;
                            this.introIndex = 0;
                            this.angle = 1;
                            break;
                        default:
                            break;
                    }
                    // Loads the chosen set's saved bindings into the working copy edited by menus
                    // 10 and 35.
                    System.arraycopy(keyBindings[currentSet], 0, buttonStates, 0, buttonStates.length);
                    initMenu((byte) 36, false);
                    return;
                case 4:
                    nextMode = defaultMode;
                    if (rowIndex == hintIndex) {
                        levelFlags = 1;
                        aiLevel = (byte) (selectedIndex + 16);
                        MathUtil.reset();
                        GameScreen.app.nextScreen = new GameScreen((byte) 1, (byte) 0);
                        return;
                    }
                    if (rowIndex == buttonIndex) {
                        initMenu((byte) 5, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        initMenu((byte) 6, false);
                        return;
                    }
                    if (rowIndex == keyDownState) {
                        initMenu((byte) 7, false);
                        return;
                    }
                    break;
                case 7:
                    if (rowIndex == buttonIndex) {
                        initMenu((byte) 8, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        initMenu((byte) 9, false);
                        return;
                    }
                    break;
                case 8:
                    if (rowIndex == buttonIndex) {
                        facing = 0;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        facing = 1;
                        initMenu((byte) 10, false);
                        return;
                    }
                    break;
                case 9:
                    if (rowIndex == buttonIndex) {
                        facing = 2;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        facing = 3;
                        initMenu((byte) 10, false);
                        return;
                    }
                    break;
                case 13:
                    if (rowIndex == hintIndex) {
                        // A levelCode of "?" opens an empty box. The box holds at most 8
                        // characters with constraint 0 (TextField.ANY).
                        if (levelCode.equals("?")) {
                            inputBox = new TextBox(Localizer.get(136), "", 8, 0);
                        } else {
                            inputBox = new TextBox(Localizer.get(136), levelCode, 8, 0);
                        }
                        // Command types 4 and 2 are the MIDP OK and BACK types.
                        okCommand = new Command(Localizer.get(138), 4, 0);
                        backCommand = new Command(Localizer.get(137), 2, 0);
                        inputBox.addCommand(okCommand);
                        inputBox.addCommand(backCommand);
                        // This screen receives the box's commands.
                        inputBox.setCommandListener(this);
                        GameScreen.app.showDisplayable(inputBox);
                        return;
                    }
                    initMenu((byte) 14, true);
                    return;
                case 14:
                    initMenu((byte) 2, false);
                    return;
                case 15:
                    if (this.atTitle) {
                        exitRequested = false;
                        MathUtil.attach((Constants) this);
                        this.close();
                        Constants.setFlag(false);
                        return;
                    }
                    if (this.choice == 1) {
                        try {
                            Main.midlet.platformRequest(AppConfig.url);
                            Main.quit();
                            return;
                        } catch (Exception err) {
                            err.printStackTrace();
                            return;
                        }
                    }
                    // With paidVersion set, the app stays and moves to state 3 instead of
                    // quitting.
                    if (AppConfig.paidVersion) {
                        this.state = 3;
                        return;
                    }
                    Main.quit();
                    break;
                case 16:
                    System.out.println(new StringBuffer()
                            .append("游戏胜利按键--左软current_level = ").append(currentLevel)
                            .append(",,selectedLevel=").append(aiLevel).toString());
                    // Progress is only recorded when extraUnlocked is set: the next level becomes
                    // aiLevel + 1 and gameFlags is kept as the score.
                    if (extraUnlocked) {
                        currentLevel = (byte) (aiLevel + 1);
                        lastLevelScore = gameFlags;
                        saveRecords();
                    }
                    Constants.running = true;
                    Constants.setFlag(true);
                    app.leftPanel.scrollTo(GameScreen.counter2 * 30, false);
                    return;
                case 17:
                    this.hardMode = cursor == 0;
                    GameScreen.finishedFlag = true;
                    initMenu((byte) 18, false);
                    System.out.println(new StringBuffer().append("lakds = ").append(this.hardMode).append(",,")
                            .append(GameScreen.finishedFlag).toString());
                    return;
                case 18:
                    if (isMuted) {
                        refreshState();
                        return;
                    }
                    break;
                case 19:
                    if (isMuted) {
                        handleGameState();
                        return;
                    }
                    break;
                case 31:
                    exitFlag = true;
                    // The chosen grid cell from menu 2 is passed on in connectionState, and
                    // aiLevel is set to -1.
                    connectionState = (byte) this.cellIndex;
                    nextMode = defaultMode;
                    aiLevel = -1;
                    MathUtil.reset();
                    GameScreen.app.nextScreen = new GameScreen((byte) 1, (byte) 0);
                    return;
                case 32:
                    // Slot 5 acts only while altScreen is not enabled. Other slots act only when
                    // they differ from Constants.lastSlot.
                    switch (this.slot) {
                        case 5:
                            if (!altScreen.enabled) {
                                GameScreen.currentMenu = altScreen;
                                ((GameScreen) Constants.gameInstance).dirty2 = !((GameScreen) Constants.gameInstance).dirty2;
                                return;
                            }
                            break;
                        default:
                            if (this.slot != Constants.lastSlot) {
                                GameScreen.currentMenu = activeView;
                                ((GameScreen) Constants.gameInstance).dirty2 = !((GameScreen) Constants.gameInstance).dirty2;
                                return;
                            }
                            break;
                    }
                    break;
                case 36:
                    initMenu((byte) 34, false);
                    return;
                default:
                    break;
            }
            return;
        }

        if (cancelKey != 0 || confirmKey != 0) {
            Display.keys = 0;
            int step = 1;
            if (cancelKey != 0) {
                step = -1;
            }
            switch (this.focusId) {
                case 0:
                    // choice cycles through the main menu items. Each move clears the first
                    // block's phase, delay and timer.
                    if (!this.atTitle) {
                        if (cancelKey != 0) {
                            confirmPending = false;
                            if (this.choice > 0) {
                                // Without fourthLevel, item 1 is skipped both ways (0 ↔ 2).
                                if (!AppConfig.fourthLevel && this.choice == 2) {
                                    this.choice = 0;
                                } else {
                                    this.choice--;
                                }
                                this.blockPhase[0] = 0;
                                this.blockDelay[0] = 0;
                                this.blockTimer[0] = 0;
                            } else {
                                // Wrapping back from 0 lands on 7, 6 or 5, depending on
                                // fourthLevel and paidVersion.
                                if (AppConfig.fourthLevel) {
                                    if (AppConfig.paidVersion) {
                                        this.choice = 7;
                                    } else {
                                        this.choice = 6;
                                    }
                                } else if (AppConfig.paidVersion) {
                                    this.choice = 6;
                                } else {
                                    this.choice = 5;
                                }

                                this.blockPhase[0] = 0;
                                this.blockDelay[0] = 0;
                                this.blockTimer[0] = 0;
                            }
                        } else if (confirmKey != 0) {
                            confirmPending = false;
                            if (AppConfig.paidVersion) {
                                if (this.choice < 7) {
                                    if (!AppConfig.fourthLevel && this.choice == 0) {
                                        this.choice = 2;
                                    } else {
                                        this.choice++;
                                    }

                                    this.blockPhase[0] = 0;
                                    this.blockDelay[0] = 0;
                                    this.blockTimer[0] = 0;
                                } else {
                                    this.choice = 0;
                                    this.blockPhase[0] = 0;
                                    this.blockDelay[0] = 0;
                                    this.blockTimer[0] = 0;
                                }
                            } else if (this.choice < 6) {
                                if (!AppConfig.fourthLevel && this.choice == 0) {
                                    this.choice = 2;
                                } else {
                                    this.choice++;
                                }

                                this.blockPhase[0] = 0;
                                this.blockDelay[0] = 0;
                                this.blockTimer[0] = 0;
                            } else {
                                this.choice = 0;
                                this.blockPhase[0] = 0;
                                this.blockDelay[0] = 0;
                                this.blockTimer[0] = 0;
                            }
                        }
                    }
                    break;
                case 5:
                    if (rowIndex == cancelIndex) {
                        // Adding the modulus before the step keeps the left operand non-negative,
                        // because Java's % keeps the sign of the dividend: dirA 0 with step -1
                        // gives (0 + 4 - 1) % 4 = 3.
                        dirA = (byte) ((dirA + 4 + step) % 4);
                        this.itemTexts[cancelIndex] = Localizer.get(choiceTable_value(true));
                    } else if (rowIndex == buttonIndex) {
                        colIndex = (byte) ((colIndex + 4 + step) % 4);
                        this.itemTexts[buttonIndex] = Localizer.get(choiceTable_value(false));
                    }
                    break;
                case 6:
                    // optionSource.itemCount must be above zero, or the remainder throws.
                    selectedIndex = (byte) ((selectedIndex + optionSource.itemCount + step) % optionSource.itemCount);
                    this.updatePageTitle();
                    break;
                case 11:
                case 12:
                case 19:
                    // pageCount must be above zero here.
                    this.pageIndex = (this.pageIndex + this.pageCount + step) % this.pageCount;
                    this.updateItemLabels();
                    break;
                case 14:
                    // A 5 left from menu 10 wraps into range: (5 + 3 + 1) % 3 = 0 and (5 + 3 - 1)
                    // % 3 = 1.
                    gameFlags = (gameFlags + 3 + step) % 3;
                    this.updateModeLabel();
                    break;
                case 20:
                    break;
                case 32:
                    int maxSlot = altScreen.enabled ? 4 : 5;

                    if (cancelKey != 0) {
                        this.slot--;
                        if (this.slot < 0) {
                            this.slot = maxSlot;
                        }

                        if (this.slot == 0) {
                            this.frameIndex2 = 1;
                        } else if (this.slot == 1) {
                            this.frameIndex2 = 2;
                        } else if (this.slot == 2) {
                            this.frameIndex2 = 3;
                        } else if (this.slot == 3) {
                            this.frameIndex2 = 0;
                        } else if (this.slot == 4) {
                            this.frameIndex2 = 1;
                        } else if (this.slot == 5) {
                            this.frameIndex2 = 0;
                        }
                    } else if (confirmKey != 0) {
                        this.slot++;
                        if (this.slot > maxSlot) {
                            this.slot = 0;
                        }

                        if (this.slot == 0) {
                            this.frameIndex2 = 1;
                        } else if (this.slot == 1) {
                            this.frameIndex2 = 2;
                        } else if (this.slot == 2) {
                            this.frameIndex2 = 3;
                        } else if (this.slot == 3) {
                            this.frameIndex2 = 0;
                        } else if (this.slot == 4) {
                            this.frameIndex2 = 1;
                        } else if (this.slot == 5) {
                            this.frameIndex2 = 0;
                        }
                    }
                    break;
                case 36:
                    // angle must be nonzero. Menu 3 sets it to 1, and then the result is always 0.
                    this.introIndex = (this.introIndex + this.angle + step) % this.angle;
                    break;
                default:
                    break;
            }

        } else if ((keys & 128) != 0) {
            Display.keys = 0;
            switch (this.focusId) {
                case 0:
                    if (this.atTitle) {
                        ((Constants) this).select();
                    }
                    break;
                case 1:
                case 11:
                case 12:
                    initMenu((byte) 0, true);
                    this.backgroundImage2 = null;
                    this.cursorImage = null;
                    break;
                case 2:
                    initMenu((byte) 10, true);
                    break;
                case 3:
                    initMenu((byte) 1, true);
                    break;
                case 4:
                    initMenu((byte) 3, true);
                    break;
                case 5:
                case 6:
                    // Values stepped in menus 5 and 6 are saved on the way back.
                    saveRecords();
                    initMenu((byte) 4, true);
                    break;
                case 7:
                    // Back from menu 7 commits the working bindings before saving, as confirm in
                    // menu 35 does.
                    System.arraycopy(buttonStates, 0, keyBindings[currentSet], 0, buttonStates.length);
                    saveRecords();
                    initMenu((byte) 4, true);
                    break;
                case 8:
                case 9:
                    initMenu((byte) 7, true);
                    break;
                case 10:
                    if (GameScreen.extraUnlocked) {
                        initMenu((byte) 1, true);
                    } else {
                        initMenu((byte) 35, true);
                    }
                    break;
                case 13:
                    saveRecords();
                    // confirmed sends the back key to menu 1 once, then it is cleared.
                    if (confirmed) {
                        confirmed = false;
                        initMenu((byte) 1, false);
                    } else {
                        initMenu((byte) 0, true);
                    }
                    break;
                case 14:
                    initMenu((byte) 1, true);
                    break;
                case 15:
                    initMenu((byte) 0, true);
                    break;
                case 17:
                    initMenu((byte) 0, true);
                    break;
                case 18:
                    refreshState();
                    break;
                case 19:
                    handleGameState();
                    break;
                case 20:
                    saveRecords();
                    initMenu((byte) 0, true);
                    break;
                case 31:
                    nextMode = defaultMode;
                    // Back from menu 31 starts a game with the grid cell as aiLevel.
                    aiLevel = (byte) this.cellIndex;
                    MathUtil.reset();
                    GameScreen.app.nextScreen = new GameScreen((byte) 1, (byte) 0);
                    break;
                case 32:
                    ((Constants) this).redraw();
                    break;
                case 34:
                    initMenu((byte) 3, true);
                    break;
                case 35:
                    initMenu((byte) 34, true);
                    break;
                case 36:
                    initMenu((byte) 3, true);
                    // introIndex is reset after the menu switch.
                    this.introIndex = 0;
                    break;
                default:
                    break;
            }

        } else {
            switch (this.focusId) {
                case 0:
                    // While idle outside the title, currentSet is forced back to 0 on every call.
                    if (!this.atTitle) {
                        currentSet = 0;
                    }
                    break;
                case 3:
                    GameScreen screen = this;
                    // cursorMode caches the set whose description is shown, so the text is
                    // rewrapped only when currentSet changes. A set of -1 clears it.
                    if (cursorMode != currentSet) {
                        if ((cursorMode = currentSet) == -1) {
                            screen.detailTexts[helpIndex] = null;
                        } else {
                            screen.detailTexts[helpIndex] = Localizer.wrap(Localizer.get(frameSetD[currentSet]),
                                    screen.textWidth, GameScreen.font);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
