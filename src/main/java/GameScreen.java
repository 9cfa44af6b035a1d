/*
 * Runs the game's front end on a MIDP canvas: logo and loading screens, a splash, the menu pages,
 * a timed text sequence, and the hand-off into a level. update() takes one tick of keys from
 * Display.keyState and dispatches on state, with state 2 going through update2() on focusId;
 * paint() draws the same state, and for menu pages initMenu() fills the row tables that
 * paintScreen() lays out. run() does the slow work on a worker thread: it reads the resource pack
 * index and lookup tables once, builds the mission and map lists from level headers, or opens a
 * level stream and installs the game screen. Scores, progress and slot setups persist in the "all"
 * record store through loadProgress() and saveRecords(), and stored levels in the "levels" store.
 * Nearly all state is static, so each screen placed in app.current carries on from the one before
 * it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

//s -2: loading
/**
 * Static fields hold the state shared across screens and saved profiles. Per-instance fields
 * belong to the current screen only.
 * Screen class that builds the game's menu pages and dialogs.
 * Draws the menu screens: a row list laid out from rowTypes, then the screen selected by focusId.
 * Most sprites and flags are static and shared by all instances.
 */
public class GameScreen implements Runnable, CommandListener {

	/**
	 * currentMenu receives every update and paint call while dirty2 is set. menuOptions and
	 * altScreen are read for their enabled flag, which unlocks the versus entry in menu 1 and
	 * weapon slot 5 in menu 32. activeView becomes currentMenu when a different weapon slot is
	 * confirmed in menu 32.
	 */
	public static  AppConfig activeView, menuOptions, altScreen, currentMenu;
	/**
	 * While true, update() and paint() hand the whole frame to currentMenu and skip this screen's
	 * own logic. Callers flip it with !dirty2 rather than setting it, so a second flip returns
	 * control to this screen.
	 */
	public boolean dirty2;
	/**
	 * Weapon images for menu 32, loaded from /weapon_1.png upward into slots 0 to 4, or 0 to 5
	 * when altScreen is not enabled. Slot 5 stays empty when altScreen is enabled, and paintScreen
	 * then draws logoImage where images[5] would go.
	 */
	private Image[] images = new Image[6];
	/**
	 * Highlighted entry of the non-title main menu. Bits 8 and 16 step it with wraparound in
	 * update2, and a select press compares it with the fixed numbers initMenu(0) put into
	 * hintIndex, buttonIndex and the other index fields.
	 */
	private int choice;
	/**
	 * Selected weapon in menu 32, 0 to 5, or 0 to 4 while altScreen is enabled. It indexes
	 * weaponDescriptions and decides which page of weapon images paintScreen draws.
	 */
	public int weaponSlot;
	/**
	 * Which of the four highlight cells paintScreen draws in menu 32. Every change to weaponSlot
	 * sets it from the same fixed table, so the two always move together.
	 */
	private int arrowCell;
	/**
	 * Grid cell chosen in menu 2, four cells per group. It becomes chosenMission when menu 31 is
	 * confirmed, or levelIndex when menu 31 is left with the back key.
	 */
	private int cellIndex;
	// ── Runtime flags ───────────────────────────────────────────────────────
	private static boolean soundEnabled = true;
	/**
	 * soundEnabled above and this flag gate the left and right frame-118 markers beside the
	 * non-title main menu choice; initBlocks sets both to true each time the main menu is built.
	 */
	private static boolean graphicsReady = true;
	/**
	 * Either -1 or 1 once running: updateBlink negates it every 200 ms. Adding it to the left
	 * marker's x and subtracting it from the right marker's x makes the markers jiggle back and
	 * forth by 2 px.
	 */
	private static int blinkPhase = -1;
	/**
	 * Number of title-menu entries paintScreen loops over in menu 0. initMenu sets 4 for the title
	 * layout, 1 for the non-title main menu and 2 for menu 1.
	 */
	private int slotCount;
	/**
	 * Sixteen grid labels for menu 2, read four per group by index p + (page + row) * 4, so the
	 * four reachable groups cover all sixteen entries.
	 */
	private static String[] storyTexts = {"Rơi", "Hỗ trợ trên không", "通道", "Núi băng", "Tập hợp", "mất đồng chí",
        "Từ chối", "mất hiệu lực", "Vùng đất hắc ám", "lối vào", "Hy vọng cuối cùng", "Trận quyết định", "11",
        "22", "33", "44"};
	/**
	 * One description per weapon slot, indexed by weaponSlot 0 to 5 and wrapped 25 px narrower
	 * than the display in menu 32.
	 */
	private static String[] weaponDescriptions = {"Súng máy    tốc độ chậm nhưng đạn vô hạn。", "Súng Laser   bắn nhanh，uy lực sát thương mạnh。", "Súng phun lửa vĩnh cửu  diệt mọi vật cản trên đường đi。",
        "Bom vĩnh cửu  tấn công phá hủy đôi phương với số lượng không giới hạn。 ", "Pháo   uy lực mạnh diệt boss trong nháy mắt。", "Vĩnh cửu sinh mạng+1   sinh mạng tăng thêm 1 vĩnh viễn trong các màn chơi。"};
	/**
	 * Read once when the class initialises, to build alphaMask; a later change to this field
	 * leaves alphaMask as it was.
	 */
	private static int panelAlpha = 200;
	private static int counter = 0;
	private static int deaths = 0;
	private static int frameCount = 0;
	/**
	 * 200 << 24 = 0xC8000000. This sets the top bit, so the int is negative (-939524096).
	 */
	// Panel colour: the shared alpha value moved into the top byte
	private static int alphaMask = panelAlpha << 24;
	public static int gameMode = 0;
	private static boolean fromScoreMenu;
	private static boolean needsRedraw;
	/**
	 * Set to minus the yOffset of the first row-button frame when the menu screen is built.
	 * paintScreen adds it to the cursor row's label width, so the highlight bar is wider than the
	 * text by that margin.
	 */
	private static int labelGap;
	/**
	 * Copied into nextMode before every game start from the menus.
	 */
	public static byte defaultMode = 1;
	/**
	 * This flag and the next three are set only by typing a matching digit sequence in the music
	 * picker of menu 20; update2 never clears them.
	 */
	public static boolean cheatInvincible = false;
	/**
	 * When set, every later GameScreen constructor raises unlockedLevels to 12, and the code that
	 * sets it also rebuilds the mission list at once.
	 */
	private static boolean cheatDebugFlag = false;
	public static boolean cheatUnlockAll = false;
	/**
	 * Set by the fourth digit sequence and cleared again when the title page's exit question in
	 * menu 15 is confirmed.
	 */
	public static boolean exitRequested = false;
	/**
	 * Level resource names read from lut_s60.dat; openLevelStream uses levelIndex as the index
	 * into this array for levels 0 to 19.
	 */
	private static String[] levelNames;

	static {
		// the large proportional font is requested once before the small fonts
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		int[] ids = {190, 191, 192};
	}

	// ── Constants & tables ──────────────────────────────────────────────────
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Small proportional font. Its height sets line spacing in drawScrollText and drawTextLines,
	 * and paintScreen draws the first label-only text row of a page in it.
	 */
	public static final Font propFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Maps a particle's remaining life to a wave frame. paintWaves reads index 5 - life * 5 / 128,
	 * so a fresh particle at life 127 uses index 1 and a spent one at life 0 uses index 5.
	 */
	private static byte[] particleFrames = {2, 2, 1, 0, 1, 2};
	/**
	 * Height of one selectable row. Layout adds 4 px of spacing, so each row counts as rowHeight +
	 * 4 in initMenu's fitting sums.
	 */
	public static byte rowHeight = 18;
	/**
	 * Height of one text line. initMenu divides by it to get linesPerPage, so it must stay above
	 * zero.
	 */
	public static byte textLineHeight = 15;
	/**
	 * Frame index into characterIcons for each of the three characters in menu 14, indexed by
	 * chosenCharacter 0 to 2.
	 */
	private static byte[] itemIconIndex = {1, 0, 2};
	// ── Animation state ─────────────────────────────────────────────────────
	private static int[] characterNameIds = {144, 145, 146};
	/**
	 * Text keys for the three character descriptions in menu 14, indexed by chosenCharacter;
	 * characterNameIds above holds the keys of their names.
	 */
	private static int[] detailTextIds = {101, 102, 103};
	/**
	 * Page style for paintMenu: initMenu resets it to -1 for every page and only menu 0 sets it to
	 * 0, which selects the main menu backgrounds.
	 */
	private static byte mode = -1;
	/**
	 * One empty line, used as the detail text of a slot that has no portrait in menu 10.
	 */
	private static String[] blankLines = {""};
	/**
	 * One row per battleRule; column targetChoice gives the text key of the chosen target. It is
	 * read through getChoiceIndex(false) and directly by menu 34, so each row needs four entries.
	 */
	private static byte[][] choiceTable = {{96, 77, 78, 79}, {96, 85, 86, 87}, {96, 89, 90, 91}};
	/**
	 * Text keys for the four time limits, indexed by timeLimitChoice through getChoiceIndex(true).
	 */
	private static byte[] choiceColumn = {96, 81, 82, 83};
	/**
	 * Per battleRule, the text key of the target heading on menu 5.
	 */
	private static byte[] targetTitleIds = {76, 84, 88};
	/**
	 * Per battleRule, the text key of the heading on menu 4.
	 */
	private static byte[] ruleNameIds = {66, 67, 68};
	/**
	 * Per battleRule, the text key of the description that update2 wraps into menu 3's detail row
	 * when the rule changes.
	 */
	private static byte[] ruleTextIds = {69, 70, 71};
	/**
	 * Image for the menuType 1 sequence, created once by the one-argument constructor and released
	 * when that sequence hands control to the splash screen.
	 */
	private static Sprite activeItem;
	/**
	 * Set when the saved-game entry is chosen while currentLevel is 0. paintScreen then shows the
	 * two-line no-save panel over the main menu, and any left or right move in menu 0 clears it.
	 */
	private static boolean confirmPending = false;
	/**
	 * Two-press guard for starting a new story while progress exists: the first select clears it
	 * and paintScreen shows the warning panel, the second select goes on to character select. Menu
	 * 1 sets it again whenever currentLevel is above 0.
	 */
	private static boolean firstRun = true;
	/**
	 * The button sprites from here to backButton are created by the constructor with state -2.
	 * drawMenu and paint recreate sure.png and back.png themselves when those two are null.
	 */
	private static Sprite buttonXk0;
	private static Sprite buttonZylsz;
	private static Sprite buttonSy;
	private static Sprite buttonZ1ylsz;
	private static Sprite buttonZ2ylsz;
	private static Sprite buttonSure;
	private static Sprite backButton;
	/**
	 * Set by selecting the locked versus entry in menu 1. paintScreen clears it on any frame where
	 * the cursor is back on entry 0, so the notice only stays while the versus entry is
	 * highlighted.
	 */
	private boolean lockedNoticeShown = false;
	/**
	 * Highlight for menu 32; its width is also the side of each of the four square cells that make
	 * up the weapon grid there.
	 */
	private static Sprite weaponHighlight;
	private static Sprite cornerSprite;
	/**
	 * Drawn in menu 32 in the top-left cell in place of images[5] when altScreen is enabled.
	 */
	private static Image logoImage;
	/**
	 * Drawn twice in menu 32, once near each side, with transforms 4 and 5.
	 */
	private static Image bannerImage;
	/**
	 * Cursor column, 0 to 3, in the two-row music picker that handleInput and menu 20 share.
	 */
	private static int musicColumn = 0;
	/**
	 * Cursor row, 0 or 1, of the music picker. Both key handlers copy it into
	 * Config.firstSongPicked on every call.
	 */
	private static int musicRow = 0;
	/**
	 * While set in states -2 and -1, update routes keys to handleInput and paint shows the music
	 * picker instead of the loading screen.
	 */
	static boolean askMusic;
	/**
	 * While set, the screen asks whether to play the intro; handleInput starts IntroCutscene on
	 * bit 64 and drops the question on bit 128.
	 */
	private static boolean askIntro;
	/**
	 * Saved column for the first music row. Before any choice it holds Config.screenWidth / 30,
	 * which can be above 3; once picked it is 0 to 3, and playback scrolls to column * 30.
	 */
	private static int firstSongColumn = Config.screenWidth / 30;
	/**
	 * Saved column for the second music row, starting as Config.screenHeight / 30 and 0 to 3 once
	 * picked. It is package visible, and update2 writes it through the class name.
	 */
	static int secondSongColumn = Config.screenHeight / 30;
	private static Sprite buttonXk1;
	private static Sprite buttonMsxz;
	private static Sprite buttonPhb;
	private static Sprite altEmblem;
	private static Sprite buttonZm;
	private static Sprite buttonXzjs;
	/**
	 * Offset into characterStats and the portrait frame sets in menu 10. Row 1 with an offset of 4
	 * reaches entry 5, the no-character entry, which is only reachable when computerSlot allows
	 * the offset to reach 4.
	 */
	private int characterScroll = 0;
	/**
	 * True on the story path and false on the versus path. It limits characterScroll, picks where
	 * back from menu 10 goes, and decides in menu 16 whether a won level saves progress.
	 */
	private static boolean storyMode = true;
	/**
	 * Set when the second entry of the member list in menu 35 is chosen. It raises the character
	 * scroll limit to 4 so the no-character entry can be reached, and paintScreen lets the lower
	 * arrow show up to that page.
	 */
	private boolean computerSlot = false;
	/**
	 * Set when characterScroll reaches 4 on a computerSlot. paintScreen then covers the second row
	 * of menu 10 with the no-character text; moving back up on row 0 clears it.
	 */
	private boolean noneChosen = false;
	/**
	 * Six entries of three display texts each, drawn for rows 0 and 1 at offset characterScroll.
	 * The last entry lines up with chosenCharacter 5, which update2 stores in the slot setup as
	 * entry 0.
	 */
	protected String[][] characterStats = {{"Shirley", "Bình thường", "Bình thường"}, {"Ronnie", "Cao", "Chậm"}, {"Conan", "Thấp", "Nhanh"}, {"Miller", "Cao", "Bình thường"}, {"Ryan", "Bình thường", "Chậm"}, {"Không", "Không", "Không"}};
	/**
	 * Font last chosen by paintScreen for menus 1 and 36.
	 */
	private Font currentFont;
	private int storyScrollFrames = 0;
	private int storyScroll = 0;
	private int trainingScrollFrames = 0;
	private int trainingScroll = 0;
	private static Sprite buttonXzgq;
	/**
	 * Menu 2 state: false while choosing a row group, true while choosing a cell inside the
	 * highlighted group.
	 */
	private boolean gridMode = false;
	/**
	 * Highlighted group in menu 2 while outside the grid, 0 to 2.
	 */
	private int outerRow = 0;
	/**
	 * Highlighted cell column inside the grid, 0 to 3.
	 */
	private int gridColumn = 0;
	/**
	 * Group copied from outerRow when the grid is entered, and copied back when it is left.
	 */
	private int gridRow = 0;
	/**
	 * 0 or 1; shifts every group by one, so four groups of cells fit in three visible rows.
	 */
	private int gridPage = 0;
	private static Sprite badgeSprite;
	/**
	 * Battle rule whose introduction menu 36 shows, set from the cursor in menu 3.
	 */
	private int introMode = 0;
	/**
	 * Number of introduction pages. Menu 3 sets it to 1 for every rule, which also keeps the
	 * modulo in update2 from dividing by zero.
	 */
	private int introPageCount = 0;
	/**
	 * Current introduction page. paintScreen scrolls the text by a whole number of lines per page
	 * and draws the counter as page + 1.
	 */
	private int introPage = 0;
	private static Sprite buttonYxsz;
	private static Sprite buttonZsltj;
	private static Sprite buttonZsjsz;
	private static Sprite buttonZxzdt;
	private boolean editingOption = false;
	/**
	 * Highlighted row of menu 34 while no option is edited: 0 target, 1 time limit, 2 map.
	 */
	private int optionIndex = 0;
	/**
	 * Entry 0 to 3 under the cursor while a row of menu 34 is edited.
	 */
	private int optionValue = 0;
	/**
	 * True after a move with bit 2 and false after bit 4. When optionIndex is 1, paintScreen
	 * scrolls the page up only while this is true.
	 */
	private boolean allowInput = true;
	/**
	 * Row of menu 34 being edited, copied from optionIndex when editing starts and copied back
	 * when it ends.
	 */
	private int editedRow = 0;
	/**
	 * Chosen entries of menu 34's three rows. While a row is edited, update2 publishes them to
	 * targetChoice, timeLimitChoice and chosenMap on every tick.
	 */
	private int targetValue = 0;
	private int timeLimitValue = 0;
	private int mapValue = 0;
	/**
	 * Labels for menu 34 rows 1 and 2. Row 0 is drawn from choiceTable instead, and row 1 uses the
	 * same text keys as choiceColumn, resolved when the screen is built.
	 */
	private String[][] optionLabels = {{"", "", "", ""}, {Localizer.get(96), Localizer.get(81), Localizer.get(82), Localizer.get(83)},
							{"Rừng nhiệt đới", "đầm lầy Sầu Bi", "Đường hầm đáy biển", "Máy móc Tổng bộ"}};
	private static Sprite buttonZxzzy;
	private static Sprite buttonZdwsz;
	private static Sprite sliderSprite;
	/**
	 * Menu 35 state: true while a row's two-entry sub-list is open.
	 */
	private boolean subListOpen = false;
	/**
	 * Highlighted row of menu 35: 0 team, 1 member, 2 the start control.
	 */
	private int row = 0;
	/**
	 * Entry 0 or 1 in the open sub-list.
	 */
	private int subChoice = 0;
	/**
	 * Row whose sub-list is open; paintScreen highlights it and marks subChoice under it.
	 */
	private int openedRow = 0;
	/**
	 * Team picked in menu 35: 0 uses slots 0 and 1, 1 uses slots 2 and 3.
	 */
	private int chosenTeam = 0;
	/**
	 * Member picked in menu 35; together with chosenTeam it fixes chosenSlot before character
	 * select opens.
	 */
	private int chosenMember = 0;
	/**
	 * Set when a mission is started from menu 31.
	 */
	static boolean missionAfterTutorial = false;
	/**
	 * Grid cell handed on when a mission starts from menu 31; levelIndex is -1 for that start.
	 */
	static byte chosenMission = -1;
	/**
	 * Help pictures for page index 2 of menu 11, loaded on first paint of that page and dropped
	 * when menu 11 is left.
	 */
	private Image helpImage0;
	private Image helpImage1;
	private Image splashImage;
	/**
	 * Introduction texts for battle rules 0, 1 and 2, picked by introMode in menu 36 and wrapped
	 * to 200 px.
	 */
	private String deathmatchHint = "Deathmatch, giết đối phương sẽ xác định số lượng của kết quả.";
	private String captureHint = "Đoạt cờ đối phương để giành chiến thắng。 ";
	private String resourceHint = "Thu đủ tài nguyên giành chiến thắng";
	/**
	 * Logo images /logo0.png upward, one per AppConfig.logoCount, shown 40 paints each in state
	 * -2. Entries are set to null once the loading images are ready, so only frames before that
	 * may read them.
	 */
	private Image[] buttonImages;
	/**
	 * Paints counted so far in the logo phase of state -2.
	 */
	private int frameCounter;
	/**
	 * Number of logos; the logo phase lasts frameTotal * 40 paints.
	 */
	private static int frameTotal;
	/**
	 * run() reads the pack index and lookup tables only on its first pass in the process.
	 */
	private static boolean isDataLoaded = false;
	/**
	 * Mode the next game starts in; every start from this class copies defaultMode into it.
	 */
	public static byte nextMode;
	/**
	 * Starts true. While false, the splash step in update first opens the menuType 1 sequence and
	 * sets this flag, so that sequence shows at most once per reset.
	 */
	private static boolean introDone = true;
	/**
	 * Carried from each screen to the one that replaces it; the state -3 sequence clears it on
	 * every tick.
	 */
	public boolean stopRequested;
	// ── Extra level lists ───────────────────────────────────────────────────
	private static int itemCount;
	/**
	 * Per stored level, the name shown in the map list.
	 */
	private static String[] itemNames;
	/**
	 * Per stored level, the text shown under its name in the map list.
	 */
	private static String[] itemDescriptions;
	/**
	 * Per stored level, a text written and read together with the other three in the levels store.
	 */
	private static String[] helpLines;
	/**
	 * Per stored level, the record id of its data as decimal text, which openLevelStream parses
	 * for levels 20 and up.
	 */
	private static String[] infoLines;
	/**
	 * Ten scores each, highest first. recordScore ranks into them, and records 2 and 3 of the all
	 * store hold story and mini scores in that order.
	 */
	private static long[] miniScores = new long[10];
	private static long[] storyScores = new long[10];
	/**
	 * Bits 0 and 1 of the second settings byte.
	 */
	private static byte difficultyLevel = 2;
	/**
	 * Shares the second settings byte with difficultyLevel. Loading keeps only bit 4, so the
	 * starting value 8 is written as 2 | 8 = 10 and read back as 10 & 0x10 = 0.
	 */
	private static byte flagBits = 8;
	/**
	 * Picks where refreshState goes after the score page: true for the main menu, false for menu
	 * 17.
	 */
	private static boolean hasProfile;
	// ── Loading state ───────────────────────────────────────────────────────
	private static byte loadState = 0;
	/**
	 * Both saved as UTF text in the settings record, so neither may be null; commandAction can
	 * fill them from the name box.
	 */
	private static String enteredName = "";
	private static String currentTitle = "";
	private static boolean namePending;
	/**
	 * Time limit choice 0 to 3, stepped with wraparound in menu 5 and saved in record 4.
	 */
	public static byte timeLimitChoice;
	/**
	 * Target choice 0 to 3, stepped with wraparound in menu 5 and saved in record 4.
	 */
	public static byte targetChoice;
	/**
	 * Battle rule 0 to 2; it indexes ruleSlotSetups, choiceTable, targetTitleIds, ruleNameIds and
	 * ruleTextIds, so all of those need three entries.
	 */
	public static byte battleRule;
	/**
	 * Working slot setup for the rule being edited: slot k uses byte 2k for its kind and byte 2k +
	 * 1 for its entry.
	 */
	public static byte[] slotSetup = new byte[8];
	/**
	 * Three slot setups, one per battle rule, of 8 entries each. Their size must match slotSetup for
	 * the default copy in loadProgress.
	 */
	private static byte[][] ruleSlotSetups = new byte[3][8];
	// ── External refs ───────────────────────────────────────────────────────
	public static Display app;
	/**
	 * Flags byte from the last level header read. Starting a versus game sets it to 1 so run skips
	 * the story unlock step.
	 */
	private static byte levelFlags;
	/**
	 * Size byte from the last level header, passed to the game screen's constructor.
	 */
	private static byte levelSize;
	/**
	 * Name from the last level header read by openLevelStream.
	 */
	private static String levelName;
	/**
	 * Second text from the last level header, shown under the name in the map list.
	 */
	private static String levelAuthor;
	/**
	 * True when the last header stored its name and author as one-byte codes rather than UTF text.
	 */
	private static boolean compactHeader;
	/**
	 * Level that openLevelStream reads: -1 the built-in /level0.dat, 0 to 19 the files in
	 * levelNames, 20 and up the stored levels. loadLevelTables overwrites it while building lists.
	 */
	public static byte levelIndex;
	/**
	 * Story level reached, saved in the settings record; 0 means no saved progress, which menu 0
	 * uses to show the no-save panel.
	 */
	private static byte currentLevel;
	// ── UI / localised strings ──────────────────────────────────────────────
	private static String playerName = "Shirley";
	/**
	 * Chosen character. Story pages use 0 to 2, while menu 10 stores cursor + characterScroll,
	 * which can reach 5.
	 */
	public static int chosenCharacter;
	/**
	 * True until run has created the splash sprites and built the level lists once.
	 */
	private static boolean isLoaded = true;
	/**
	 * Splash image a.png, drawn centred on white in state -1 before splashOver; cleared when the
	 * menu opens.
	 */
	private static Sprite backgroundImage;
	/**
	 * a2.png, created together with backgroundImage.
	 */
	public static Sprite activeSprite;
	/**
	 * Toggled every 200 ms, by updateBlink and, in state -3, by update's own sequence clock.
	 */
	public static boolean blinkState;
	/**
	 * Time of the last blinkState toggle. State -3 compares it with clock rather than the wall
	 * clock, so the two sources must not run at once.
	 */
	public static long blinkTime;
	/**
	 * Starts true; while false, the splash stays on screen for two seconds.
	 */
	private static boolean splashOver = true;
	/**
	 * Start of the splash timer, 0 until the timer starts.
	 */
	private static long splashStartTime;
	/**
	 * hintIndex and the index fields below hold row positions returned by the row adders, or in
	 * menu 0 fixed choice numbers. update2 compares rowIndex, cursor or choice with them to pick
	 * the action, so they must be set by the page being shown.
	 */
	private static byte hintIndex;
	private static byte buttonIndex;
	private static byte cancelIndex;
	private static byte keyDownState;
	private static byte helpIndex;
	private static byte backIndex;
	private static byte extraIndex;
	private static byte keyPauseState;
	/**
	 * Set through setSoftKeys; paint draws sure.png at the bottom left while true, and pages 18
	 * and 19 act on select only while it is set.
	 */
	private static boolean showSelect;
	/**
	 * Set through setSoftKeys; paint draws back.png at the bottom right while true.
	 */
	private static boolean showBack;
	/**
	 * Passed to addWrappedText for page 19: true shows the select key and hides back.
	 */
	private static boolean messageSelect;
	// ── Command ─────────────────────────────────────────────────────────────
	private static String messageTitle;
	/**
	 * Body of message page 19; messageTitle above is its title.
	 */
	private static String messageText;
	/**
	 * Where page 19 leads when left: 1 or 8 the main menu, 2 the name page with confirmed set.
	 */
	private static byte gameState;
	/**
	 * Set when page 19 leads to the name page. Back from menu 13 then goes to menu 1 instead of
	 * menu 0, and clears it.
	 */
	private static boolean confirmed;
	/**
	 * Two bytes per menu id, cursor then firstVisibleRow, for ids 0 to 36. initMenu saves into the
	 * slot of the page being left, and casts both to byte.
	 */
	private static byte[] savedPos = new byte[74];
	/**
	 * Saved highlightY per menu id, restored with the cursor when a page is reopened with param
	 * true.
	 */
	private static int[] savedScroll = new int[37];
	/**
	 * Rule whose description is currently wrapped into menu 3, used to rewrap only on change.
	 */
	private static byte describedRule;
	/**
	 * Action rows added to the page being built.
	 */
	private static int actionCount;
	/**
	 * Index into the map list; a versus game runs levelIndex chosenMap + 16. It is saved in the
	 * settings record.
	 */
	private static byte chosenMap;
	/**
	 * Name entry box opened from menu 13; commandAction reads it back.
	 */
	private static TextBox inputBox;
	/**
	 * True when playerName holds a name the player typed; false shows the chosen character's name
	 * instead.
	 */
	private static boolean hasCustomName = true;
	/**
	 * Commands on inputBox; commandAction matches okCommand by identity.
	 */
	private static Command okCommand;
	private static Command backCommand;
	/**
	 * Running count of selectable rows while update2 looks for the cursor's row.
	 */
	private static int frameIndex;
	/**
	 * Time of the last slowBlink toggle; 0 before updateBlink's first call.
	 */
	private static long slowBlinkTime;
	private static long offsetBlinkTime;
	private static boolean slowBlink;
	/**
	 * Counts level streams opened by loadLevelTables; run sets it back to 0 after building the
	 * lists.
	 */
	public static int levelsOpened = 1;
	public static int contentHeight = 1;
	// ── Level AI & state ────────────────────────────────────────────────────
	private static byte unlockedLevels = 1;
	// ── Level tables (lazy-loaded) ──────────────────────────────────────────
	private static Localizer missionNames;
	/**
	 * Head nodes of the mission and map lists; the first real entry is head.next, as buildLabels
	 * expects.
	 */
	private static Localizer missionAuthors;
	private static Localizer mapNames;
	private static Localizer mapAuthors;
	/**
	 * When set, the next loadLevelTables call for that list rebuilds it and clears the flag first.
	 */
	private static boolean missionListStale = true;
	private static boolean mapListStale = true;
	/**
	 * Slot 0 to 3 that menu 10 writes its choice into; menus 8, 9 and 35 set it.
	 */
	private byte chosenSlot;
	/**
	 * Set by update in state 2; paint draws nothing in state 2 until the first update has run.
	 */
	private boolean hasFocus;
	// ── Rendering dimensions ────────────────────────────────────────────────
	public static int screenWidth;
	/**
	 * screenWidth above and this field copy Display's size in every constructor.
	 */
	public static int screenHeight;
	/**
	 * paint draws states -3, -2, -1, 2 and 3; any other value draws only the overlay buttons.
	 */
	// ── Navigation ──────────────────────────────────────────────────────────
	public byte state = -1;
	/**
	 * Menu background sprite, created lazily by whichever paint path first finds it null.
	 */
	public static Sprite menuBackground;
	// ── Main-menu resources ─────────────────────────────────────────────────
	private Sprite[] buttonSprites;
	/**
	 * Frame set 25, the character icons for menu 14.
	 */
	private Sprite[] characterIcons;
	/**
	 * First frame of set 53.
	 */
	private Sprite cursorItem;
	/**
	 * An x, y pair per particle; see allocateParticles.
	 */
	private short[] particlePos;
	private byte[] particleLife;
	private byte[] particleDecay;
	private byte[] particleDrift;
	/**
	 * Vertical offset of text inside a row. Only the state 2 constructor computes it, so other
	 * instances keep 0.
	 */
	public int textOffset;
	// ── Menu / gameplay state ───────────────────────────────────────────────
	private boolean finished;
	/**
	 * Set by run when loading finishes on the splash screen; update then times the splash and
	 * opens the menu.
	 */
	private boolean exitPending;
	/**
	 * driftBase and driftScale size the sideways drift of particles in fast mode; updateParticles
	 * turns a zero driftBase into 1 with zero scale.
	 */
	private int driftBase = 5;
	private int driftScale = 1;
	/**
	 * Top margin of the row list in pixels; it also sets the margins in the linesPerPage and
	 * free-height sums.
	 */
	public byte listTop = 20;
	/**
	 * Switches menu 0 to its four-entry title layout and makes several select and back paths call
	 * Constants methods on this object, which then must be a Constants instance for the cast to
	 * succeed.
	 */
	public boolean atTitle;
	// row kinds: 0 icon, 1 action, 2 action shown as text, 3 text, 4/5 separators
	private byte[] rowTypes;
	/**
	 * Label per row. For paged text the first row's label is the page header built by
	 * updatePageTitle.
	 */
	private String[] itemTexts;
	/**
	 * Wrapped lines per text row; a null entry makes paintScreen fall back to the row's label.
	 */
	private String[][] detailTexts;
	// ── Sprites ─────────────────────────────────────────────────────────────
	private Sprite[] iconImages;
	/**
	 * Frame set 51: entry 1 is drawn above the list when rows are hidden above, entry 0 below it.
	 */
	public Sprite[] listArrows;
	// ── Menu images ─────────────────────────────────────────────────────────
	private static Image menuImage;
	/**
	 * Brightness 0 to 255 per selectable row, eased toward a target by updateAlphas and turned
	 * into a colour by paintScreen.
	 */
	private int[] alphaValues;
	/**
	 * Id of the menu page shown; -1 until update2 first builds menu 0.
	 */
	private byte focusId = -1;
	/**
	 * Rows on the page. The adders pre-increment it from -1, and initMenu turns the last index
	 * into a count.
	 */
	private byte rowCount;
	/**
	 * How many rows after firstVisibleRow fit on screen.
	 */
	private int visibleRows;
	/**
	 * Row index of the cursor's row as found by initMenu, used to place highlightY.
	 */
	private int cursorRowIndex;
	/**
	 * Selectable rows on the page, plus any fixed count a menu case sets first.
	 */
	private int choiceCount;
	/** cursor = current chosen item */
	private int cursor;
	/**
	 * First selectable row drawn; update2 moves it by one so the cursor stays in view.
	 */
	private int firstVisibleRow;
	/**
	 * y of the highlight bar, eased toward selectedRowY 8 px per tick.
	 */
	private int highlightY;
	/**
	 * y of the cursor row from the last paint.
	 */
	private int selectedRowY;
	/**
	 * Width of the highlight bar, eased toward selectedLabelWidth 5 px per tick.
	 */
	private int highlightWidth = 50;
	/**
	 * Width of the cursor row's label plus labelGap from the last paint.
	 */
	private int selectedLabelWidth;
	private boolean isShowing;
	/**
	 * Lines per page of paged text, computed by initMenu from the screen height.
	 */
	private int linesPerPage;
	/**
	 * Pages of the current paged text, at least one when any line exists.
	 */
	private int pageCount;
	/**
	 * Current page, 0 based; left and right wrap it in menus 11, 12 and 19.
	 */
	private int pageIndex;
	/**
	 * Title placed in the page header.
	 */
	private String pageTitle;
	/**
	 * Set for paged pages; paintScreen then draws one page of lines, and initMenu leaves their
	 * height out of the fitting sum.
	 */
	private boolean pagedText;
	/**
	 * screenWidth - 40, the wrap width for text on menu pages.
	 */
	private int textWidth;
	/**
	 * y just below the row list from the last paint; the score table in menu 18 starts there.
	 */
	private int listBottom;
	/**
	 * True to show the story table in menu 18, false for the mini table; it also picks the table's
	 * colour and emblem.
	 */
	private boolean showStoryScores;
	private int lastPing;
	/**
	 * Step of the state -3 sequence: 1 shows text 222 scrolling, 2 leads into typed lines, 3 types
	 * them, 4 shows text 225.
	 */
	private byte menuState = 0;
	/**
	 * Brightness of the typed line: 255 while typing and falling over two seconds once the line is
	 * complete.
	 */
	private int lineAlpha;
	/**
	 * Brightness of the flickering next character, rising over 130 ms.
	 */
	private int charAlpha;
	/**
	 * Sequence clock time when the last character was typed.
	 */
	private long charTime;
	/**
	 * Line being typed; typedText holds the part shown so far.
	 */
	private String fullText;
	private String typedText = "";
	/**
	 * Random letter drawn after typedText, or a space between words and once the line is complete.
	 */
	private char cursorChar = ' ';
	/**
	 * x that centres fullText on screen, set by setTitle.
	 */
	private int textX;
	/**
	 * Per typed line, a portrait index or -1, taken from a leading $NN.
	 */
	private byte[] linePortraits;
	/**
	 * Lines of text 224 typed one after another.
	 */
	private String[] endingLines;
	private int lineIndex;
	/**
	 * True while the typed-line phase of state -3 runs.
	 */
	private boolean typing;
	/**
	 * Sequence clock for state -3, advanced by Display.frameTime per update instead of reading the
	 * wall clock.
	 */
	private long clock;
	/**
	 * Wrapped lines of the scrolling text set by layoutLines.
	 */
	private String[] scrollLines;
	/**
	 * Font height plus 1; paint also uses it to place the portrait two lines below the centre.
	 */
	private int lineHeight;
	/**
	 * Scroll position, starting at screenHeight and counting down.
	 */
	private int scrollCounter;
	/**
	 * Negative bound where scrolling stops.
	 */
	private int scrollLimit;
	/**
	 * Sequence clock time of the last scroll step.
	 */
	private long scrollTime;
	/**
	 * False while scrolling; true once the text has reached scrollLimit.
	 */
	private boolean autoScroll = true;
	/**
	 * Fade state for state -3: counter, step, whether it may move, and the clock time of the last
	 * step.
	 */
	private int fadeCounter;
	private byte fadeStep = 1;
	private boolean canMove = true;
	private long fadeTime;
	/**
	 * Image of the current state -3 step; its height raises scrollLimit so the text stops above
	 * it.
	 */
	private Sprite currentImage;
	/**
	 * Extra main menu picture shown for choice 2 in the paid version.
	 */
	private Image overlayImage;
	/**
	 * Character saved with progress; chosenCharacter takes it back when a saved game continues.
	 */
	private static int savedCharacter;
	/**
	 * Ten key bit patterns. A press equal to entry i adds the digit i to inputBuffer, so the order
	 * of entries is the digit order.
	 */
	static final int[] keyCodes = {8192, 4096, 2, 512, 8, 32, 16, 1024, 4, 2048};
	/**
	 * Digit sequences compared with the typed digits in menu 20.
	 */
	private static final String[] cheatCodes = {"7266739", "847466", "43276924", "24267"};
	/**
	 * Digits typed so far in menu 20.
	 */
	private static StringBuffer inputBuffer = new StringBuffer();
	/**
	 * Position, phase, delay and timer arrays sized by initBlocks; menu 0 resets entry 0 of the
	 * last three on each left or right move.
	 */
	private int[] blockX;
	private int[] blockY;
	private int[] blockPhase;
	private int[] blockDelay;
	private int[] blockTimer;
	/**
	 * x of the two slide pieces, moved 6 px per call by stepSlide.
	 */
	private int leftPieceX;
	private int rightPieceX;
	/**
	 * Slide animation step 0 to 6, advanced by stepSlide and read by paintSlide.
	 */
	int animStep;
	/**
	 * Width of the opening line and box in the slide, 0 to 152.
	 */
	private int scrollOffset;
	/**
	 * Height of the slide's box, 0 to 90.
	 */
	private int maxScroll;
	int shakeY;
	/**
	 * Five counters set in menu 2 and decreased by 6 per tick until they reach 0.
	 */
	private int[] comboCounts = new int[5];
	/**
	 * Time of the last timed slide step; 0 means not started yet.
	 */
	private long lastActionTime;
	/**
	 * Set by resetSlide.
	 */
	public static boolean isEnabled = true;
	/**
	 * Loading-screen images ld0.png and ld1.png; a null loadingImageA means they are not loaded
	 * yet.
	 */
	private Image loadingImageA;
	private Image loadingImageB;
	/**
	 * Loading progress 0 to 80, counted per paint; lastY shifts the moving bar images.
	 */
	private static int lastX = 0;
	private static int lastY = 0;
	/**
	 * Stream on resource0.pak while its index is read; closeResourceStream closes and clears it.
	 */
	private static DataInputStream dataIn = null;
	/**
	 * Name, absolute offset and size of each entry in resource0.pak, in file order.
	 */
	private static String[] packNames;
	private static int[] packOffsets;
	private static int[] packSizes;
	private static boolean packDataLoaded;
	/**
	 * Pass count of the last wrapText call, one per line started.
	 */
	private static int lastIndex;

	/**
	 * Only raises the flag; screens built later copy it on, and the state -3 sequence clears it.
	 */
	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * Runs when message page 19 is left by select or back. gameState 2 sets confirmed before
	 * opening menu 13, so back from the name page then returns to menu 1 rather than the main
	 * menu.
	 */
	private void handleGameState() {
		switch(gameState) {
		case 1:
		case 8:
			initMenu((byte)0, false);
			break;
		case 2:
			confirmed = true;
			initMenu((byte)13, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes record 1 of the levels store: a count byte, then four UTF strings per stored level in
	 * the same order loadLevels reads them. An empty store gets it through addRecord, since the
	 * first record of a new store has id 1. Any error is swallowed after closing the store.
	 */
	private static void saveLevels()
	{
		RecordStore rs = null;
		try {

			rs = RecordStore.openRecordStore("levels", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The count is written as one byte, so loadLevels reads it back as a signed value.
			dos.writeByte(itemCount);
			if(itemCount > 0) {
				for(int i = 0; i < itemCount; i++) {
					dos.writeUTF(helpLines[i]);
					dos.writeUTF(itemNames[i]);
					dos.writeUTF(itemDescriptions[i]);
					dos.writeUTF(infoLines[i]);
				}
			}

			byte[] data = baos.toByteArray();

			// An empty store gets its first record, id 1; otherwise record 1 is overwritten in
			// place.
			if(rs.getNumRecords()<=0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);

			rs.closeRecordStore();

		} catch (Exception e) {
			try {
				if(rs!=null) rs.closeRecordStore();
			}catch(Exception re) {
			}
		}
	}

	/**
	 * Reads the stored-level list from record 1 of the levels store. A missing or empty store, or
	 * unreadable data, deletes the whole store, including any level records in it, and rewrites
	 * record 1 from the current statics; at first start that is a single count byte of 0.
	 */
	private static void loadLevels()
	{
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore("levels", false);
			if(rs != null) {
				if(rs.getNumRecords() <= 0)
					throw new Exception();
			} else
				throw new Exception();

			byte[] data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// Read signed; a count of 0 or less leaves the four arrays as they were, and the loops
			// below do not run.
			itemCount = dis.readByte();
			if(itemCount > 0) {
				itemNames = new String[itemCount];
				itemDescriptions = new String[itemCount];
				helpLines = new String[itemCount];
				infoLines = new String[itemCount];
				for(int i = 0; i < itemCount; i++) {
					helpLines[i] = dis.readUTF();
					itemNames[i] = dis.readUTF();
					itemDescriptions[i] = dis.readUTF();
					infoLines[i] = dis.readUTF();
				}
			}
			rs.closeRecordStore();

		} catch(Exception e) {
			// Recovery path: close, delete and write the list again; saveLevels opens the store
			// with create set, so it exists afterwards.
			try{
				if(rs != null) rs.closeRecordStore();
			}catch(Exception re) {}
			try{
				RecordStore.deleteRecordStore("levels");
			} catch(Exception re) {}
			saveLevels();
		}
	}

	/**
	 * Loads the profile from the "all" store, which must hold exactly 4 records. Record 1 is
	 * settings, records 2 and 3 are the two score tables, and record 4 holds the slot setups. Any
	 * other record count counts as corrupt and triggers a reset.
	 */
	public static final void loadProgress() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("all", false);
			if(rs != null) {
				if(rs.getNumRecords() != 4)
					throw new Exception();
			} else
				throw new Exception();

			byte[] data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			// Settings layout, in the order serializeSettings writes it: version byte, bits byte,
			// unlockedLevels, currentLevel, chosenMap, loadState, two UTF texts, quality flag,
			// name marker and optional name, then the two character bytes.
			Constants.saveVersion = dis.readByte();
			// One byte holds two values: bits 0 and 1 give difficultyLevel and bit 4 flagBits.
			// Example: 0x12 gives difficulty 2 and flagBits 0x10.
			byte tempBits = dis.readByte();
			difficultyLevel = (byte)(tempBits&0x03);
			flagBits = (byte)(tempBits&0x10);
			unlockedLevels = dis.readByte();
			currentLevel = dis.readByte();
			chosenMap = dis.readByte();
			loadState = dis.readByte();
			enteredName = dis.readUTF();
			currentTitle = dis.readUTF();
			Sprite.highQuality = dis.readBoolean();

			// With marker 0 no name follows, and hasCustomName keeps whatever value it had before
			// the load.
			if(dis.readByte() == 1) {
				hasCustomName = true;
				playerName = dis.readUTF();
			}

			chosenCharacter = dis.readByte();
			savedCharacter = dis.readByte();
			// Record 2 is the story table and record 3 the mini table, 80 bytes each.
			loadScores(rs.getRecord(2), false);
			loadScores(rs.getRecord(3), true);

			// loading slot setups
			byte[] btns = rs.getRecord(4);
			ByteArrayInputStream bais2 = new ByteArrayInputStream(btns);
			DataInputStream dis2 = new DataInputStream(bais2);

			// Each read fills up to 8 bytes of a row. A shorter record leaves a row partly old,
			// and the readByte calls below then reach the end and throw, which resets the profile.
			dis2.read(ruleSlotSetups[0]);
			dis2.read(ruleSlotSetups[1]);
			dis2.read(ruleSlotSetups[2]);
            timeLimitChoice = dis2.readByte();
            targetChoice = dis2.readByte();

			rs.closeRecordStore();
		} catch(Exception e) {
			try {
				if(rs != null) rs.closeRecordStore();
			}catch(Exception re) {}
			// No profile after a reset; recordScore and refreshState read this flag.
			hasProfile = false;
			// erase the rms
			try {
				RecordStore.deleteRecordStore("all");
			}catch(Exception re) {}

			// set default slot setups
			slotSetup[0] = 0;
			slotSetup[2] = 1;
			slotSetup[4] = 1;
			slotSetup[6] = 1;
			slotSetup[1] = 1;
			slotSetup[3] = 2;
			slotSetup[5] = 3;
			slotSetup[7] = 4;
			// All three slot setups start identical. slotSetup and each ruleSlotSetups row are
			// both 8 long, so the copy fills each row completely.
			System.arraycopy(slotSetup, 0, ruleSlotSetups[0], 0, slotSetup.length);
			System.arraycopy(slotSetup, 0, ruleSlotSetups[1], 0, slotSetup.length);
			System.arraycopy(slotSetup, 0, ruleSlotSetups[2], 0, slotSetup.length);


			// The store was just deleted, so saveRecords finds no records and appends all four,
			// giving ids 1 to 4.
			saveRecords();
		}
	}


    /**
     * Field order is the record layout, so adding or moving a field changes the saved format.
     * difficultyLevel and flagBits share one byte. chosenCharacter and savedCharacter keep only their
     * low 8 bits. enteredName and currentTitle must not be null, because writeUTF cannot write
     * null.
     */
    private static byte[] serializeSettings() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeByte(Constants.saveVersion);
        // With difficulty 2 and flagBits 8 this byte is 10.
        out.writeByte(difficultyLevel | flagBits);
        out.writeByte(unlockedLevels);
        out.writeByte(currentLevel);
        out.writeByte(chosenMap);
        out.writeByte(loadState);
        out.writeUTF(enteredName);
        out.writeUTF(currentTitle);
        out.writeBoolean(Sprite.highQuality);
        // A marker byte of 1 is followed by playerName. A marker of 0 is followed by nothing, so a
        // reader has to check the marker before reading a string.
        if (hasCustomName) {
            out.writeByte((byte) 1);
            out.writeUTF(playerName);
        } else {
            out.writeByte((byte) 0);
        }
        out.writeByte(chosenCharacter);
        out.writeByte(savedCharacter);
        return buf.toByteArray();
    }

    /**
     * Takes the pending score from MathUtil.scoreValue, resets it to 0 and ranks it into one of
     * two ten-entry tables, highest first: miniScores when miniTable is set, else storyScores.
     * Each table must hold at least ten entries.
     */
    public static void recordScore(boolean miniTable) {
        // The pending score is consumed even when it does not rank.
        long score = MathUtil.scoreValue;
        MathUtil.scoreValue = 0L;
        boolean added = false;
        long[] table = miniTable ? miniScores : storyScores;
        // insert the score into the sorted top-ten table
        for (int i = 0; i < 10 && !added; i++) {
            // Strict comparison: a score equal to an entry goes below it, and a score of 0 never
            // enters a table of zeros. Example: table 50, 30, 10, 0 and so on with score 30 lands
            // at index 2, and the entries from index 2 move down one.
            if (table[i] < score) {
                added = true;
                // Shifting from the bottom up drops the old last entry and leaves no gap at index
                // i.
                for (int j = 9; j > i; j--) {
                    table[j] = table[j - 1];
                }
                table[i] = score;
            }
        }
        // The mini table is saved even when nothing was inserted, the story table only when it changed.
        if (added || miniTable) {
            saveRecords();
            hasProfile = miniTable;
        }
        // The call in update sets app.current to a new menu screen first, so the score page opens
        // on that screen.
        app.current.showStoryScores = !miniTable;
        app.current.initMenu((byte) 18, false);
        // Whatever was set above, hasProfile is true on return, and menu 18's initMenu has already
        // cleared it to false before this line; refreshState therefore returns to the main menu
        // from this page.
        hasProfile = true;
        setSoftKeys(true, false);
    }

    private static void loadScores(byte[] data, boolean miniTable) throws IOException {
        // Reads exactly ten big-endian longs, 80 bytes. A shorter record throws EOFException,
        // which loadProgress turns into a reset.
        long[] table = miniTable ? miniScores : storyScores;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int i = 0; i < 10; i++) {
            table[i] = in.readLong();
        }
    }

    private static byte[] scoresToBytes(boolean miniTable) throws IOException {
        // Always writes ten longs, 80 bytes, matching loadScores.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        long[] table = miniTable ? miniScores : storyScores;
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
     * The three ruleSlotSetups rows are written raw with no lengths, then timeLimitChoice and targetChoice. A reader
     * has to know each row's length in advance.
     */
    private static byte[] serializeConfig() throws IOException {
        // Three rows of 8 bytes plus two bytes, 26 bytes in all.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.write(ruleSlotSetups[0]);
        out.write(ruleSlotSetups[1]);
        out.write(ruleSlotSetups[2]);
        out.writeByte(timeLimitChoice);
        out.writeByte(targetChoice);
        return buf.toByteArray();
    }

    public static final void saveRecords() {
        // Writes all four profile records in one pass, settings, story scores, mini scores and
        // slot setups, so their ids match the order loadProgress reads.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("all", true);
            // A new or freshly deleted store holds no records, so the four adds give ids 1 to 4.
            if (rs.getNumRecords() != 4) {
                byte[] data = serializeSettings();
                rs.addRecord(data, 0, data.length);
                byte[] storyData = scoresToBytes(false);
                rs.addRecord(storyData, 0, storyData.length);
                byte[] miniData = scoresToBytes(true);
                rs.addRecord(miniData, 0, miniData.length);
                byte[] config = serializeConfig();
                rs.addRecord(config, 0, config.length);
            } else {
                byte[] data2 = serializeSettings();
                rs.setRecord(1, data2, 0, data2.length);
                byte[] storyData2 = scoresToBytes(false);
                rs.setRecord(2, storyData2, 0, storyData2.length);
                byte[] miniData2 = scoresToBytes(true);
                rs.setRecord(3, miniData2, 0, miniData2.length);
                byte[] config2 = serializeConfig();
                rs.setRecord(4, config2, 0, config2.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // Errors are swallowed after trying to close the store; records not yet written keep
            // their previous contents.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * slotSetup holds two bytes per slot, a kind and an id. Slot 2 uses bytes 4 and 5. A kind of
     * -1 shows text 97 in place of the id. Otherwise the id indexes the Localizer table from 144
     * upward.
     */
    private static String describeSlot(int index, boolean needQuotes) {
        byte kind = slotSetup[index << 1];
        byte id = slotSetup[(index << 1) + 1];
        // needQuotes wraps part of the text in parentheses: kind -1 gives "(" + text 97 + ")", any
        // other kind gives the name followed by text 54 in parentheses.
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
     * buttonImages.
     */
    public GameScreen(byte state, byte mapIndex) {
        // Every constructor runs this first: it copies the display size and reloads the logos,
        // whatever the state.
        Localizer.get(53);
        screenWidth = Display.width;
        screenHeight = Display.height;
        // Assignment inside the test: frameTotal becomes the logo count, and a logo that fails to
        // load leaves its slot null.
        if ((frameTotal = AppConfig.logoCount) > 0) {
            buttonImages = new Image[frameTotal];
            for (int i = 0; i < frameTotal; i++) {
                try {
                    buttonImages[i] = Image.createImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Once the debug digit code has been typed, each new screen raises unlockedLevels to 12.
        if (cheatDebugFlag) {
            unlockedLevels = 12;
        }
        this.state = state;
        switch (state) {
            // -2: splash resources, the first sprite batch, and the buttons used by the music
            // picker, menu 34 and the soft keys.
            case -2:
                try {
                    Sprite.load(screenWidth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buttonXk0 = new Sprite("xk0.png");
                buttonZylsz = new Sprite("z_ylsz.png");
                buttonSy = new Sprite("sy.png");
                buttonZ1ylsz = new Sprite("z1_ylsz.png");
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
            // -1: run() loads tables and lists on the worker thread, and finished makes it end on
            // the splash instead of opening the menu.
            case -1:
                this.finished = true;
                new Thread(this).start();
                return;
            // 0 only stores the state.
            case 0:
                return;
            // 1: two garbage collections with a 500 ms pause between them, then run() opens the
            // level named by levelIndex.
            case 1:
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
            // 2: the menu screen. It builds the mission list if stale, loads the menu sprites and
            // images, and starts the looping menu music.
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
                sliderSprite = new Sprite("z_jryx.png");
                new Sprite("sd.png");
                weaponHighlight = new Sprite("weapon_selected.png");
                cornerSprite = new Sprite("weapon_bj.png");
                try {
                    menuImage = Image.createImage("/menu.png");
                    overlayImage = Image.createImage("/QQyx.png");
                    // The shift binds after the subtraction, so this halves the difference between
                    // rowHeight and the font height. For example, 30 and 14 give 8.
                    this.textOffset = rowHeight - font.getHeight() >> 1;
                    menuBackground = new Sprite("menu_bg.png");
                    logoImage = Image.createImage("/cssm_use.png");
                    this.cursorItem = Sprite.frames[53][0];
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                // Frame set 116 holds the row button; its first frame's yOffset also sets
                // labelGap.
                this.buttonSprites = Sprite.frames[116];
                labelGap = -this.buttonSprites[0].yOffset;
                this.characterIcons = Sprite.frames[25];
                this.listArrows = Sprite.frames[51];
                // Three background particles for the menu pages.
                allocateParticles(3);
                app.sound.play("menu", "midi", (byte) -1, true, (byte) 0);
                break;
            default:
                break;
        }
    }


    /**
     * particlePos stores an x and a y for each particle, so it needs twice the count. The other
     * three arrays hold one byte per particle.
     */
    public final void allocateParticles(int count) {
        this.particlePos = new short[count << 1];
        this.particleLife = new byte[count];
        this.particleDecay = new byte[count];
        this.particleDrift = new byte[count];
    }

    public void update() {
        // Wall-clock time, used only for the splash timer.
        long t = System.currentTimeMillis();
        updateBlink();
        // While a delegated screen is active it gets the whole tick.
        if (dirty2) {
            currentMenu.update();
            return;
        }
        // State 3 is the notice page: bit 64 opens AppConfig.url and quits, bit 128 quits.
        if (this.state == 3) {
            if ((Display.keyState & 64) != 0) {
                try {
                    System.out.println(new StringBuffer().append("url = ").append(AppConfig.url).toString());
                    Main.midlet.platformRequest(AppConfig.url);
                    Main.quit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((Display.keyState & 128) != 0) {
                Main.quit();
            }
        }
        // State 1 only waits for run() to replace this screen.
        if (this.state == 1) {
            return;
        }
        // States -2 and -1: key handling for the music and intro questions, then the splash
        // hand-off once run has set exitPending.
        if (this.state == -1 || this.state == -2) {
            if (askIntro || askMusic) {
                handleInput();
            }
            if (this.exitPending) {
                if (!introDone) {
                    introDone = true;
                    // The one-argument constructor builds a state -3 screen with menuState 1, the
                    // text sequence shown before the splash.
                    GameScreen next = new GameScreen((byte) 1);
                    next.stopRequested = this.stopRequested;
                    app.current = next;
                    return;
                }
                if (!splashOver) {
                    // splashStartTime of 0 means the timer has not started yet.
                    if (splashStartTime == 0) {
                        splashStartTime = t;
                    }
                    // leave the splash after two seconds
                    if (t - splashStartTime > 2000) {
                        splashOver = true;
                        return;
                    }
                } else {
                    backgroundImage = null;
                    Sprite.frames[77] = null;
                    Display.keyState = 0;
                    app.current.state = 1;
                    Display.reset();
                    app.current = new GameScreen((byte) 2, (byte) 0);
                    app.sound.play("menu", "midi", (byte) -1, true, (byte) 0);
                }
            }
            return;
        }
        // State 2, the menus: input, particle movement without drift, and hasFocus so paint starts
        // drawing.
        if (this.state == 2) {
            update2();
            updateParticles(false);
            this.hasFocus = true;
        }
        // State -3: the sequence driven by menuState and timed by clock.
        if (this.state == -3) {
            boolean doAction = false;
            // Blinks from the sequence clock, toggling every 200 ms of frame time.
            if (clock - blinkTime > 200L) {
                blinkTime = clock;
                blinkState = !blinkState;
            }
            // Cleared on every tick of this state.
            this.stopRequested = false;
            clock += Display.frameTime;
            // Fade ticks every 50 ms of clock while canMove is set.
            if (this.canMove && clock - this.fadeTime > 50) {
                this.fadeTime = clock;
                this.fadeCounter += this.fadeStep;
                this.fadeCounter = -1;
                // At or below zero, movement stops and menuState decides the next step: 1 opens
                // the splash screen, 2 moves to 3 and starts typing text 224, 4 fires the final
                // action.
                if (this.fadeCounter <= 0) {
                    this.canMove = false;
                    this.fadeCounter = -1;
                    if (this.menuState == 1) {
                        app.current = new GameScreen((byte) -1, (byte) 0);
                    } else if (this.menuState == 2) {
                        this.menuState = 3;
                        // Text 224 wrapped 20 px narrower than the screen, one typed line per
                        // entry.
                        this.endingLines = wrapText(Localizer.get(224), screenWidth - 20, font, '\n');
                        // setTitle starts the first line and centres it.
                        setTitle(this.endingLines[0]);
                        this.typing = true;
                        int size = this.endingLines.length;
                        this.linePortraits = new byte[size];
                        // lines starting with "$NN" carry a one-based index prefix
                        for (int i3 = 0; i3 < size; i3++) {
                            this.linePortraits[i3] = -1;
                            if (this.endingLines[i3].length() > 3) {
                                // For a line such as $03abc, the digits 03 give portrait 2 and the
                                // line text becomes abc.
                                String num = this.endingLines[i3].substring(1, 3);
                                if (this.endingLines[i3].charAt(0) == 36) {
                                    this.linePortraits[i3] = (byte) (Integer.parseInt(num) - 1);
                                    this.endingLines[i3] = this.endingLines[i3].substring(3);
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
            // Scroll text from layoutLines moves up 1 px every 70 ms of clock until it reaches
            // scrollLimit; then autoScroll and canMove let the fade run again.
            if (clock - this.scrollTime > 70 && !this.autoScroll) {
                this.scrollTime = clock;
                this.scrollCounter--;
                if (this.scrollCounter <= this.scrollLimit) {
                    this.autoScroll = true;
                    this.canMove = true;
                }
            }
            // Typing: while fullText is longer than typedText, one more character is added every
            // 130 ms of clock.
            if (this.typing) {
                int len = this.fullText.length();
                int cur = this.typedText.length();
                long d = clock - this.charTime;
                if (len != cur) {
                    if (d > 130) {
                        this.charTime = clock;
                        this.typedText = new StringBuffer().append(this.typedText).append(this.fullText.charAt(cur)).toString();
                    }
                    // Between words the flicker shows a space; otherwise a random letter from 'a'
                    // upward.
                    if (this.fullText.charAt(cur) == ' ') {
                        this.cursorChar = ' ';
                    } else {
                        this.cursorChar = (char) (97 + MathUtil.random(25));
                    }
                    // The next character fades in over those 130 ms. For example, d = 65 gives
                    // charAlpha = 128, and the result is clamped to 0..255.
                    this.charAlpha = ((int) d << 8) / 130;
                    if (this.charAlpha < 0) {
                        this.charAlpha = 0;
                    }
                    if (this.charAlpha > 255) {
                        this.charAlpha = 255;
                    }
                    this.lineAlpha = 255;
                } else {
                    this.cursorChar = ' ';
                    // A finished line stays for two seconds while lineAlpha falls from 255. For
                    // example, d = 1000 gives 127. After the last line, text 225 is laid out and
                    // the final action runs.
                    if (d > 2000) {
                        this.lineAlpha = 0;
                        this.lineIndex++;
                        if (this.lineIndex == this.endingLines.length) {
                            this.typing = false;
                            this.currentImage = null;
                            layoutLines(225);
                            this.menuState = 4;
                            doAction = true;
                        } else {
                            setTitle(this.endingLines[this.lineIndex]);
                        }
                    } else {
                        this.lineAlpha = 255 - ((int) d << 8) / 2000;
                        if (this.lineAlpha < 0) {
                            this.lineAlpha = 0;
                        }
                        if (this.lineAlpha > 255) {
                            this.lineAlpha = 255;
                        }
                    }
                }
            }
            // A press with bit 8192, or the end of a phase, moves on.
            if ((Display.keyState & 8192) != 0 || doAction) {
                Display.keyState = 0;
                switch (this.menuState) {
                    // Step 1 goes to the splash screen and releases its image.
                    case 1:
                        activeItem = null;
                        app.current = new GameScreen((byte) -1, (byte) 0);
                        return;
                    case 2:
                    case 3:
                    case 4:
                        // Order matters: app.current becomes the menu screen first, because
                        // recordScore opens the score page on app.current.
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
     * particleLife holds each particle's remaining life and particleDecay its decay per step, from
     * random(5) + 5. A particle at 0 respawns at a random position with life 127. For example, a
     * decay of 7 lasts 19 steps.
     */
    public final void updateParticles(boolean fast) {
        // Each particle is either respawned at life 0 or moved and aged by one step.
        for (int i = 0; i < this.particleLife.length; i++) {
            if (this.particleLife[i] == 0) {
                // Keeps random from being called with 0. driftScale becomes 0 here, so drift is then
                // 0 as well.
                if (this.driftBase == 0) {
                    this.driftBase = 1;
                    this.driftScale = 0;
                }
                this.particleLife[i] = Byte.MAX_VALUE;
                this.particlePos[i << 1] = (short) MathUtil.random(screenWidth);
                this.particlePos[(i << 1) + 1] = (short) MathUtil.random(screenHeight);
                this.particleDecay[i] = (byte) (MathUtil.random(5) + 5);
                // Slow mode gives zero drift, so particles stay in place and only fade.
                this.particleDrift[i] = fast ? (byte) (this.driftScale * (MathUtil.random(this.driftBase) + this.driftBase)) : 0;
            } else {
                // Drift moves a particle left; it is not wrapped back onto the screen until it
                // respawns.
                this.particlePos[i << 1] -= this.particleDrift[i];
                this.particleLife[i] -= this.particleDecay[i];
                // Clamped at 0, so the next call respawns it.
                if (this.particleLife[i] < 0) {
                    this.particleLife[i] = 0;
                }
            }
        }
    }

        /**
         * Rebuilds the row tables for the menu type and makes it the current page. param false
         * first saves the cursor, scroll and highlight of the page being left; param true restores
         * this page's saved values at the end. Rows come from the add methods, then they are
         * counted to fit the screen and to find the cursor row.
         */
        public final void initMenu(byte type, boolean param) {
                // Trace of every page change with its restore flag.
                System.out.println("menu_init: " + type + " :: " + param);
                // Page text is wrapped 20 px in from each side.
                textWidth = screenWidth - 40;
                // This is the number of text lines per page: the height minus a listTop margin
                // at top and bottom and two rows, divided by textLineHeight. With height 320,
                // listTop 20, rowHeight 12 and textLineHeight 16 that is (320 - 40 - 32) / 16 = 15.
                // textLineHeight must not be zero.
                linesPerPage = (screenHeight - (listTop << 1) - ((rowHeight + 4) << 1)) / textLineHeight;
                isShowing = false;
                pagedText = false;
                // Saving happens only on forward moves; a restoring call leaves the slot of the
                // page being left unchanged.
                if (!param && focusId != -1) {
                    savedPos[focusId << 1] = (byte) cursor;
                    savedPos[(focusId << 1) + 1] = (byte) firstVisibleRow;
                    savedScroll[focusId] = highlightY;
                }
                // Soft keys start hidden; each case sets its own.
                setSoftKeys(false, false);
                // Every adder pre-increments rowCount, so a menu holds at most 20 rows, indices 0
                // to 19. One more raises ArrayIndexOutOfBoundsException.
                rowTypes = new byte[20];
                itemTexts = new String[20];
                iconImages = new Sprite[20];
                alphaValues = new int[20];
                detailTexts = new String[20][];
                // The add methods pre-increment from -1, so the first row gets index 0.
                rowCount = -1;
                choiceCount = 0;
                actionCount = 0;
                // Only menu 0 sets a page style.
                mode = -1;

                switch (type) {
                    case 0:
                        mode = 0;
                        // Title layout: four entries drawn by paintScreen, and no rows.
                        if (atTitle) {
                            initBlocks(true, true, true, 4);
                            slotCount = 4;
                            choiceCount = 4;
                            hintIndex = 0;
                            buttonIndex = 2;
                            cancelIndex = 3;
                            keyDownState = 1;
                            helpIndex = 4;
                            backIndex = 5;
                            setSoftKeys(true, true);
                            break;
                        }
                        // Non-title main menu: the index fields hold choice numbers, not rows. The
                        // paid version inserts keyPauseState at 2 and shifts the rest up one, so
                        // choices run 0 to 7 instead of 0 to 6.
                        if (AppConfig.paidVersion) {
                        initBlocks(true, true, true, 8);
                        slotCount = 1;
                        hintIndex = 0;
                        buttonIndex = 1;
                        keyPauseState = 2;
                        cancelIndex = 3;
                        keyDownState = 4;
                        helpIndex = 5;
                        backIndex = 6;
                        extraIndex = 7;
                        } else {
                        initBlocks(true, true, true, 7);
                        slotCount = 1;
                        hintIndex = 0;
                        buttonIndex = 1;
                        cancelIndex = 2;
                        keyDownState = 3;
                        helpIndex = 4;
                        backIndex = 5;
                        extraIndex = 6;
                        }
                        setSoftKeys(false, false);
                        break;
                    case 1:
                        // Existing progress re-arms the two-press warning in update2.
                        if (currentLevel > 0) {
                            firstRun = true;
                        }
                        // Story or versus: two fixed entries and no rows.
                        initBlocks(true, true, true, 2);
                        slotCount = 2;
                        hintIndex = 0;
                        buttonIndex = 1;
                        setSoftKeys(true, true);
                        break;
                    case 2:
                        // Counters start staggered by 20 from Display.baseOffset and count down in
                        // update2.
                        for (int idx = 0; idx < 5; idx++) {
                            comboCounts[idx] = Display.baseOffset + idx * 20;
                        }
                        setSoftKeys(true, true);
                        break;
                    case 3:
                        setSoftKeys(true, true);
                        break;
                    case 4:
                        // Rule settings page: title, separators and four action rows whose
                        // positions go into the index fields.
                        addLocalizedItem(ruleNameIds[battleRule]);
                        addSeparator(true);
                        hintIndex = addLocalizedAction(72);
                        addSeparator(true);
                        buttonIndex = addLocalizedAction(73);
                        cancelIndex = addLocalizedAction(74);
                        keyDownState = addLocalizedAction(75);
                        setSoftKeys(true, true);
                        break;
                    case 5:
                        // The target and time limit rows are kind 2, action rows drawn like text,
                        // and their labels come from the current choices.
                        addLocalizedItem(73);
                        addSeparator(true);
                        addLocalizedItem(targetTitleIds[battleRule]);
                        buttonIndex = addLocalizedAction(getChoiceIndex(false));
                        rowTypes[buttonIndex] = 2;
                        addSeparator(false);
                        addLocalizedItem(80);
                        cancelIndex = addLocalizedAction(getChoiceIndex(true));
                        rowTypes[cancelIndex] = 2;
                        setSoftKeys(true, true);
                        break;
                    case 6:
                        // Map page: the action row gets the map name and the text row below gets
                        // its wrapped description from buildLabels.
                        addTextItem(Localizer.get(74));
                        addSeparator(true);
                        buttonIndex = addActionItem("");
                        rowTypes[buttonIndex] = 2;
                        addSeparator(true);
                        addSeparator(false);
                        cancelIndex = addArrayItem(null);
                        buildLabels();
                        setSoftKeys(true, true);
                        break;
                    case 7:
                        // Team page with two action rows leading to menus 8 and 9.
                        addLocalizedItem(75);
                        addSeparator(true);
                        buttonIndex = addLocalizedAction(92);
                        cancelIndex = addLocalizedAction(93);
                        setSoftKeys(true, true);
                        break;
                    case 8:
                        // Team 1's two slots, labelled with the player label and describeSlot(1).
                        addLocalizedItem(92);
                        addSeparator(true);
                        buttonIndex = addActionItem(getPlayerLabel(true));
                        cancelIndex = addActionItem(describeSlot(1, true));
                        setSoftKeys(true, true);
                        break;
                    case 9:
                        // Team 2's slots 2 and 3.
                        addLocalizedItem(93);
                        addSeparator(true);
                        buttonIndex = addActionItem(describeSlot(2, true));
                        cancelIndex = addActionItem(describeSlot(3, true));
                        setSoftKeys(true, true);
                        break;
                        case 10:
                                // Character select draws a fixed two-row layout; choiceCount 2
                                // lets the cursor range over both rows.
                                choiceCount = 2;
                                setSoftKeys(true, true);
                                break;
                        case 11:
                                // Help text, paged, titled with text 56.
                                addLocalizedText(Sprite.helpText, 56, false);
                                updatePageTitle();
                                break;
                        case 12:
                                // Instructions, paged, titled with text 61.
                                addLocalizedText(AppConfig.instructionsText, 61, false);
                                break;
                        case 13:
                                // Name page: two labels, then the name row and a continue row.
                                addLocalizedItem(58);
                                addLocalizedItem(99);
                                if (hasCustomName) {
                                      hintIndex = addActionItem(getPlayerLabel(false));
                                } else {
                                    hintIndex = addActionItem(playerName);
                                }
                                buttonIndex = addLocalizedAction(100);
                                setSoftKeys(false, true);
                                break;
                        case 14:
                                // Character page: label row, a blank icon row filled by
                                // updateItemLabels, and a text row for the description.
                                addLocalizedItem(100);
                                hintIndex = addActionItem("");
                                rowTypes[hintIndex] = 2;
                                addSeparator(true);
                                // empty icon row
                                rowCount++;
                                rowTypes[rowCount] = 0;
                                iconImages[rowCount] = null;
                                cancelIndex = rowCount;
                                keyDownState = addTextItem("");
                                updateItemLabels();
                                setSoftKeys(true, true);
                                break;
                      case 15:
                                // Title page: ask whether to return to the main menu.
                                if (atTitle) {
                                      addTextItem("V\u1ec1 menu ch\u00ednh\uff1f");
                                } else if (choice == 1) {
                                    confirmPending = false;
                                    loadProgress();
                                    chosenCharacter = savedCharacter;
                                    nextMode = defaultMode;
                                    // This branch adds no rows; it reloads progress and replaces
                                    // the running screen. levelIndex follows currentLevel but never
                                    // exceeds 15.
                                    if ((levelIndex = currentLevel) > 15) {
                                       levelIndex = 15;
                                    }
                                    MathUtil.reset();

                                    app.current = new GameScreen((byte) 1, (byte) 0);
                                } else {
                                    addTextItem("B\u1ea1n mu\u1ed1n tho\u00e1t\uff1f");
                                    setSoftKeys(true, true);
                                }
                                break;
                        case 16:
                                // Results page after a level. Story mode shows accuracy, time and
                                // scores; mode 1 shows result text 114 or 115.
                                if (Constants.scoreMode != 1) {
                                if (levelIndex + 1 < 16) {
                                    addLocalizedItem(113);
                                } else {
                                   addTextItem("Ch\u00fac m\u1eebng qua c\u1eeda");
                                }
                                addSeparator(false);
                                String accuracyLabel = Localizer.get(109) + ' ';
                                String percentage;
                                long denominator;
                                // No shots gives 0.0% and avoids a division by zero.
                                if ((denominator = MathUtil.shotCount(false)) == 0L) {
                                    percentage = accuracyLabel + "0.0%";
                                   } else {
                                    // fixed-point ratio with 10 fractional bits
                                    long quotient;
                                    // Example: 2 hits of 3 shots gives quotient 204800 / 3 =
                                    // 68266, whole part 66, remainder 682, and 68200 >> 10 = 66,
                                    // so the text is 66.66%.
                                    long wholePart = (quotient = (100L * MathUtil.shotCount(true) << 10) / denominator) >> 10;
                                    percentage = accuracyLabel + wholePart  + ".";
                                    String frac = "" + (100L * (quotient - (wholePart << 10)) >> 10);
                                    // A one-digit fraction is padded, so 1 hit of 1 shot shows
                                    // 100.00%.
                                    if (frac.length() < 2) {
                                       percentage = percentage + '0';
                                    }
                                    percentage = percentage + frac + '%';
                                }
                                addTextItem(percentage);
                                addTextItem(Localizer.get(110) + ' ' + Constants.formatTime(Constants.playTime));
                                addTextItem(Localizer.get(111) + ' ' + MathUtil.bonusScore);
                                addTextItem(Localizer.get(112) + ' ' + (MathUtil.baseScore + MathUtil.bonusScore));
                                hintIndex = addLocalizedAction(128);
                                } else {
                                    // Mini mode results leave storyMode false, so the win handler
                                    // does not save progress.
                                    storyMode = false;
                                    addLocalizedItem(123);
                                    addArrayItem(wrapText(Localizer.get(Constants.resultType == 0 ? 114 : 115), screenWidth - 20, font, '\n'));
                                    hintIndex = addLocalizedAction(128);
                                    addSeparator(true);
                                }
                                break;
                        case 17:
                                choiceCount = 2;
                                setSoftKeys(true, true);
                                break;
                        case 18:
                                // Score page. needsRedraw snaps the highlight on the next paint;
                                // hasProfile false makes refreshState go to menu 17 unless
                                // recordScore sets it again.
                                needsRedraw = true;
                                hasProfile = false;
                                // Seven blank rows of kind 0 with no icon; each takes 8 px in
                                // paintScreen, so with listTop 20 the score table starts at y 76.
                                rowCount += 7;
                                if (fromScoreMenu) {
                                   setSoftKeys(true, true);
                                } else {
                                   setSoftKeys(true, false);
                                }
                                // fromScoreMenu affects only the next build of this menu.
                                fromScoreMenu = false;
                                break;
                      case 19:
                                // Message page: messageText paged under messageTitle.
                                addWrappedText(messageText, messageTitle, messageSelect);
                                break;
                        case 20:
                                setSoftKeys(true, true);
                                break;
                        case 31:
                                // Question page before a mission, with one text row.
                                addTextItem("C\u00f3 xem h\u01b0\u1edbng d\u1eabn ko\uff1f");
                                setSoftKeys(true, true);
                                break;
                        case 32:
                                // With limited weapons only five images are loaded, and weaponSlot
                                // and arrowCell change with that choice. images has room for
                                // six.
                                int len = altScreen.enabled ? 5 : 6;
                                if (len == 5) {
                                   weaponSlot = 0;
                                   arrowCell = 1;
                                } else {
                                   weaponSlot = 5;
                                   arrowCell = 0;
                                }
                                // In menu 32, hintIndex and buttonIndex are fixed at 0 and 1.
                                hintIndex = 0;
                                buttonIndex = 1;
                                for (int index = 0; index < len; index++) {
                                   try {
                                      images[index] = Image.createImage("/weapon_"
                                            + (index + 1) + ".png");
                                   } catch (IOException e) {
                                            e.printStackTrace();
                                   }
                                }
                                setSoftKeys(true, true);
                                break;
                        // Menus 34, 35 and 36 draw fixed layouts and only set soft keys here.
                        case 34:
                                setSoftKeys(true, true);
                                break;
                        case 35:
                                setSoftKeys(true, true);
                                break;
                        case 36:
                                setSoftKeys(true, true);
                                break;
                        default:
                                break;
                }
                // Every page opens with the cursor on its first choice unless param restores it
                // below.
                cursor = 0;
                focusId = type;
                // Rows were added by pre-incrementing from -1, so this turns the last index into
                // the row count. cursorRowIndex stays at that count when no row is selectable.
                rowCount++;
                cursorRowIndex = rowCount;
                // Shift binds looser than addition, so this is screenHeight - 2 * (listTop + 6).
                // A screen 320 high with listTop 20 starts with 268.
                int freeHeight = screenHeight - (listTop + 6 << 1);
                // Icon rows take their height plus 8. Text rows take their line count times
                // textLineHeight plus 4, unless the text is paged. Separators take 12. Every other row
                // is selectable and is added to choiceCount.
                for (int idx = 0; idx < rowCount; idx++) {
                        if (rowTypes[idx] == 0) {
                                if (iconImages[idx] != null) {
                                        freeHeight -= iconImages[idx].height + 8;
                                }
                        } else if (rowTypes[idx] == 3) {
                               if (!pagedText) {
                                  if (detailTexts[idx] != null) {
                                      freeHeight -= detailTexts[idx].length * textLineHeight;
                                    } else {
                                      freeHeight -= textLineHeight;
                                    }
                                freeHeight -= 4;
                                }
                        } else if (rowTypes[idx] != 4 && rowTypes[idx] != 5) {
                              choiceCount++;
                              // choiceCount may already hold a value set in the switch, so
                              // cursorRowIndex moves only when the running count reaches cursor + 1.
                              if (cursor + 1 == choiceCount) {
                                 cursorRowIndex = idx;
                              }
                        } else {
                              freeHeight -= 12;
                        }
                }
                // This is how many rows of height rowHeight + 4 fit in the remaining
                // space. For example, 268 minus 40 for text, divided by 16, gives 14.
                visibleRows = freeHeight / (rowHeight + 4);
                firstVisibleRow = cursor;
                // Targets are applied at once here; the reset to 127 below then overrides them.
                updateAlphas(true);
                highlightY = listTop;
                // highlightY becomes the y of the row at cursorRowIndex, starting below the top margin.
                // Icons add their height plus 4 here.
                for (int idx = 0; idx < cursorRowIndex; idx++) {
                        if (rowTypes[idx] == 0) {
                                if (iconImages[idx] != null) {
                                   highlightY += iconImages[idx].height + 4;
                                }
                        } else if (rowTypes[idx] == 3) {
                            highlightY += textLineHeight + 4;
                        } else {
                            highlightY += rowHeight + 4;
                        }
                }
                // Restoring overrides the values just computed.
                if (param) {
                    cursor = savedPos[type << 1];
                    firstVisibleRow = savedPos[(type << 1) + 1];
                    highlightY = savedScroll[type];
                }
                // Every slot restarts at 127, so rows ease from mid brightness toward their
                // targets over the next ticks.
                for (int idx = 0; idx < alphaValues.length; idx++) {
                        alphaValues[idx] = 127;
                }
        }

        private static void setSoftKeys(boolean select, boolean back) {
                // Only stores the flags; paint draws the buttons.
                showSelect = select;
                showBack = back;
        }

        private void addLocalizedText(String text, int key, boolean param) {
                // Paged text titled with the localized key, with the select key hidden and back
                // shown.
                addWrappedText(text, Localizer.get(key), false);
        }

        private void addWrappedText(String text, String title, boolean select) {
                // Marks the page as paged before any row is added.
                pagedText = true;
                String[] lines = wrapText(text, textWidth, font, '\n');
                // The page count rounds up: 31 lines at 15 per page give 3 pages. linesPerPage must not
                // be zero.
                int pages = lines.length / linesPerPage;
                if (pages * linesPerPage < lines.length) {
                    pages++;
                }

                // More than one page: the header is a kind 2 action row, so the cursor rests on it
                // and left and right turn pages; otherwise it is plain text.
                if (pages > 1) {
                hintIndex = addActionItem("");
                   rowTypes[hintIndex] = 2;
                } else {
                   hintIndex = addTextItem("");
                }
                // select shows the select key and hides the back key, or the reverse.
                setSoftKeys(select, !select);
                addSeparator(false);

                pageIndex = 0;
                pageCount = lines.length / linesPerPage;
                if (pageCount * linesPerPage < lines.length) {
                    pageCount++;
                }
                // All lines go into one text row, and pagedText keeps initMenu from charging
                // their height to the free space.
                rowCount++;
                rowTypes[rowCount] = 3;
                detailTexts[rowCount] = lines;
                pageTitle = title;
                cancelIndex = rowCount;
                // Fills the header row's label.
                updatePageTitle();
        }

        /**
         * timeLimitChoice, battleRule and targetChoice must be in range for their tables. The returned byte
         * is used as a text key.
         */
        static byte getChoiceIndex(boolean fromColumn) {
                if (fromColumn) {
                        return choiceColumn[timeLimitChoice];
                }
                return choiceTable[battleRule][targetChoice];
        }

        private byte addArrayItem(String[] items) {
                // Text row with preset lines. With null lines paintScreen falls back to the row's
                // label, which is null here, so the row then draws nothing and takes only its
                // spacing until lines are set.
                rowCount++;
                rowTypes[rowCount] = 3;
                detailTexts[rowCount] = items;
                return rowCount;
        }

        private byte addLocalizedItem(int stringId) {
                return addTextItem(Localizer.get(stringId));
        }

        private byte addTextItem(String text) {
                // Plain text row; initMenu charges one text line for it.
                rowCount++;
                rowTypes[rowCount] = 3;
                itemTexts[rowCount] = text;
                return rowCount;
        }

        private byte addLocalizedAction(int stringId) {
                return addActionItem(Localizer.get(stringId));
        }

        /**
         * Only action rows are counted in actionCount.
         */
        private byte addActionItem(String text) {
                rowCount++;
                rowTypes[rowCount] = 1;
                itemTexts[rowCount] = text;
                actionCount++;
                return rowCount;
        }

        private byte addSeparator(boolean hasLine) {
                // true gives kind 5, which paintScreen draws as a 2 px gap; false gives kind 4,
                // which draws a white line.
                rowCount++;
                rowTypes[rowCount] = hasLine ? (byte) 5 : (byte) 4;
                return rowCount;
        }

        /**
         * This must be called repeatedly, and each state flips only on a call, so the real period
         * is at least its threshold. slowBlink flips after more than 500 ms. blinkState and
         * blinkPhase flip after more than 200 ms, with blinkPhase moving between -1 and 1.
         */
        public static void updateBlink() {
                long currentTime = System.currentTimeMillis();
                // This holds only before the first flip. offsetBlinkTime is set 250 ms ahead, so
                // its 500 ms cycle runs offset from the cycle of slowBlinkTime.
                if (slowBlinkTime == 0L) {
                    offsetBlinkTime = currentTime + 250L;
                }
                if (currentTime - slowBlinkTime > 500L) {
                    slowBlinkTime = currentTime;
                    slowBlink = !slowBlink;
                }
                if (currentTime - offsetBlinkTime > 500L) {
                    offsetBlinkTime = currentTime;
                }
                if (currentTime - blinkTime > 200L) {
                    blinkTime = currentTime;
                    blinkState = !blinkState;
                    blinkPhase = -blinkPhase;
                }
        }

    public final void update2() {
        // The first tick of a fresh menu screen builds the main menu.
        if (this.focusId == -1) initMenu((byte) 0, false);
        if (this.focusId == 2) {
            // Counters fall by 6 per tick; one at 0 or below is set to 0 on the next tick.
            for (int i = 0; i < 5; i++) {
                if (comboCounts[i] > 0) {
                    comboCounts[i] -= 6;
                } else {
                    comboCounts[i] = 0;
                }
            }
        }
        if (this.focusId == 18) {
            this.lastPing -= 4;
        }
        // keys is a snapshot of Display.keyState taken once per call. Later branches test this copy,
        // so clearing Display.keyState inside one branch does not stop a later branch in the same call
        // from acting on the same press.
        int keys = Display.keyState;
        if (this.focusId == 20) {
            if ((keys & 2) != 0) {
                // musicColumn walks 0..3 and wraps. Each wrap toggles musicRow between 0 and 1, so
                // the two halves form one eight-step loop.
                if (musicColumn > 0) {
                    musicColumn--;
                } else {
                    if (musicRow == 0) musicRow = 1;
                    else musicRow = 0;
                    musicColumn = 3;
                }
            } else if ((Display.keyState & 4) != 0) {
                if (musicColumn < 3) {
                    musicColumn++;
                } else {
                    if (musicRow == 0) musicRow = 1;
                    else musicRow = 0;
                    musicColumn = 0;
                }
            } else if ((keys & 32) != 0) {
                // musicRow picks which saved row receives the column: firstSongColumn for 0,
                // secondSongColumn for 1.
                switch (musicRow) {
                    case 0:
                        firstSongColumn = musicColumn;
                        break;
                    case 1:
                        GameScreen.secondSongColumn = musicColumn;
                        break;
                    default:
                        break;
                }
                // firstSongPicked is refreshed from musicRow only further down, so this scroll uses
                // the side recorded on the previous call. Each row is 30 units, e.g. row 3 scrolls
                // to 90.
                if (Config.firstSongPicked) {
                    app.firstSong.scrollTo(GameScreen.firstSongColumn * 30, false);
                } else {
                    app.secondSong.scrollTo(GameScreen.secondSongColumn * 30, false);
                }
            }
            if (musicRow == 0) Config.firstSongPicked = true;
            else Config.firstSongPicked = false;
            // Display.keyState is cleared here because the return skips the clear below.
            if ((keys & 64) != 0) {
                musicRow = 0;
                musicColumn = 0;
                initMenu((byte) 0, true);
                Display.keyState = 0;
                return;
            }
            if ((keys & 128) != 0) {
                musicRow = 0;
                musicColumn = 0;
            }
            Display.keyState = 0;
            // Only a press equal to exactly one key code counts as a digit; any other press clears
            // the buffer.
            if (keys != 0) {
                // typed digits are collected and matched against the cheat codes
                int found = -1;
                for (int j = 0; j < keyCodes.length; j++) {
                    if (keys == keyCodes[j]) {
                        found = j;
                    }
                }
                if (found != -1) {
                    // Digit i is appended as the character '0' + i.
                    inputBuffer.append((char) (found + 48));
                    Display.keyState = 0;
                    int matched = 0;
                    String typed = inputBuffer.toString();
                    // matched stays set while the typed text is no longer than some code, whether
                    // or not it is a prefix; the buffer resets only once it is longer than every
                    // code.
                    for (int cheat = 0; cheat < cheatCodes.length; cheat++) {
                        if (typed.length() <= cheatCodes[cheat].length()) {
                            matched = 1;
                            if (typed.equals(cheatCodes[cheat])) {
                                if (cheat == 0) {
                                    cheatInvincible = true;
                                } else if (cheat == 1) {
                                    cheatDebugFlag = true;
                                    missionListStale = true;
                                    // Besides the flag, this cheat turns on missionListStale and reloads
                                    // the mission list.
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
                    inputBuffer = new StringBuffer();
                }
            }
        }
        // characterScroll scrolls the list while the cursor sits on row 1. The limit is 3 normally, 1
        // in story mode, and 4 for a computer's slot. Reaching 4 sets noneChosen.
        if ((keys & 4) != 0) {
            if (!this.computerSlot) {
                if (!GameScreen.storyMode) {
                    if (this.cursor == 1 && this.characterScroll < 3) {
                        this.characterScroll++;
                    }
                } else if (this.cursor == 1 && this.characterScroll <= 0) {
                    this.characterScroll++;
                }
            } else {
                if (this.cursor == 1 && this.characterScroll < 4) {
                    this.characterScroll++;
                }
                if (this.characterScroll == 4) {
                    this.noneChosen = true;
                }
            }
            // The cursor stops at the last selectable row.
            if (this.cursor != this.choiceCount - 1) {
                this.cursor++;
            }
            Display.keyState = 0;
            // firstVisibleRow follows the cursor so that the cursor is never more than visibleRows
            // rows below it.
            if (this.cursor > this.firstVisibleRow + this.visibleRows) {
                this.firstVisibleRow++;
            }
            // Fixed-layout menus clamp the cursor here: menus 1 and 17 to 1, menu 0 to 3, menus 2,
            // 3, 34 and 35 to 2.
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
                int maxSlot = altScreen.enabled ? 4 : 5;
                // arrowCell always follows the target weaponSlot by one table: 0→1, 1→2, 2→3, 3→0,
                // 4→1, 5→0. The up branch and the left/right handling below use the same table.
                if (this.weaponSlot == 0) {
                    arrowCell = 3;
                    this.weaponSlot = 2;
                } else if (this.weaponSlot == 1) {
                    arrowCell = 0;
                    this.weaponSlot = 3;
                } else if (this.weaponSlot == 2) {
                    arrowCell = 1;
                    this.weaponSlot = 4;
                } else if (this.weaponSlot == 3) {
                    if (maxSlot == 4) {
                        arrowCell = 1;
                        this.weaponSlot = 0;
                    } else {
                        arrowCell = 0;
                        this.weaponSlot = 5;
                    }
                } else if (this.weaponSlot == 4) {
                    arrowCell = 1;
                    this.weaponSlot = 0;
                } else if (this.weaponSlot == 5) {
                    arrowCell = 2;
                    this.weaponSlot = 1;
                }
            }
        }
        if ((keys & 2) != 0) {
            if (this.focusId == 32) {
                int maxSlot = altScreen.enabled ? 4 : 5;
                if (this.weaponSlot == 0) {
                    arrowCell = 1;
                    this.weaponSlot = 4;
                } else if (this.weaponSlot == 1) {
                    if (maxSlot == 4) {
                        arrowCell = 1;
                        this.weaponSlot = 0;
                    } else {
                        arrowCell = 0;
                        this.weaponSlot = 5;
                    }
                } else if (this.weaponSlot == 2) {
                    arrowCell = 1;
                    this.weaponSlot = 0;
                } else if (this.weaponSlot == 3) {
                    arrowCell = 2;
                    this.weaponSlot = 1;
                } else if (this.weaponSlot == 4) {
                    arrowCell = 3;
                    this.weaponSlot = 2;
                } else if (this.weaponSlot == 5) {
                    arrowCell = 0;
                    this.weaponSlot = 3;
                }
            }
            // When storyMode is not set, moving up on row 0 also clears noneChosen once
            // characterScroll is below 4.
            if (GameScreen.storyMode) {
                if (this.cursor == 0 && this.characterScroll > 0) {
                    this.characterScroll--;
                }
            } else if (this.cursor == 0) {
                if (this.characterScroll > 0) {
                    this.characterScroll--;
                }
                if (this.characterScroll < 4) {
                    this.noneChosen = false;
                }
            }
            // The cursor stops at 0.
            if (this.cursor != 0) {
                this.cursor--;
            }
            Display.keyState = 0;
            // The view follows the cursor up one row at a time.
            if (this.cursor < this.firstVisibleRow) {
                this.firstVisibleRow--;
            }
        }
        // Menu 10: select stores the character into the slot being edited, then leaves for menu 31
        // or 35.
        if (this.focusId == 10) {
            if ((keys & 96) != 0) {
                Display.keyState = 0;
                // The picked entry includes the scroll, e.g. cursor 1 with characterScroll 4 gives 5.
                // An entry of 5 is stored in the slot setup as 0.
                GameScreen.chosenCharacter = this.cursor + this.characterScroll;
                if (!storyMode) {
                    if (this.chosenSlot == 0) {
                        // Each chosenSlot owns two bytes in slotSetup: [chosenSlot*2] holds a mode of
                        // -1, 0 or 1, and [chosenSlot*2+1] holds the entry. For example, chosenSlot 3 uses
                        // bytes 6 and 7. Slot 0 is always mode 0 and slot 2 always mode 1.
                        // Slots 1 and 3 get -1 when characterScroll has reached 4.
                        slotSetup[this.chosenSlot << 1] = 0;
                        slotSetup[(this.chosenSlot << 1) + 1] = (byte) (chosenCharacter == 5 ? 0 : chosenCharacter);
                    } else if (this.chosenSlot == 1) {
                        if (characterScroll == 4) {
                            slotSetup[this.chosenSlot << 1] = -1;
                        } else {
                            slotSetup[this.chosenSlot << 1] = 1;
                        }
                        slotSetup[(this.chosenSlot << 1) + 1] = (byte) (chosenCharacter == 5 ? 0 : chosenCharacter);
                    } else if (this.chosenSlot == 2) {
                        slotSetup[this.chosenSlot << 1] = 1;
                        slotSetup[(this.chosenSlot << 1) + 1] = (byte) (chosenCharacter == 5 ? 0 : chosenCharacter);
                    } else if (this.chosenSlot == 3) {
                        if (this.characterScroll == 4) {
                            slotSetup[this.chosenSlot << 1] = -1;
                        } else {
                            slotSetup[this.chosenSlot << 1] = 1;
                        }
                        slotSetup[(this.chosenSlot << 1) + 1] = (byte) (chosenCharacter == 5 ? 0 : chosenCharacter);
                    }
                    // buttonIndex, cancelIndex, keyDownState and helpIndex keep the positions left
                    // by the last page that set them, since menu 10 sets none.
                    Sprite[] sprites;
                    byte spriteIdx;
                    if (this.chosenSlot == 0) {
                        this.itemTexts[buttonIndex] = getPlayerLabel(true);
                    } else {
                        int labelId;
                        // Kinds -1, 0 and 1 map to texts 96, 94 and 95.
                        switch (slotSetup[this.chosenSlot << 1]) {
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
                    this.itemTexts[cancelIndex] = describeSlot(this.chosenSlot, false);
                    // Mode -1 gives no icon and blank detail lines. Otherwise the icon comes from
                    // Sprite.frames at entry + 12 and the detail from string entry + 162, e.g.
                    // entry 2 uses sprite set 14 and string 164.
                    spriteIdx = (slotSetup[this.chosenSlot << 1] == -1 ? (byte) -1
                            : (byte) (slotSetup[(this.chosenSlot << 1) + 1] + 12));
                    sprites = spriteIdx >= 0 ? Sprite.frames[spriteIdx] : null;
                    this.iconImages[keyDownState] = sprites != null ? sprites[0] : null;
                    this.detailTexts[GameScreen.helpIndex] = spriteIdx >= 0
                            ? wrapText(slotSetup[this.chosenSlot << 1] == -1 ? ""
                                            : Localizer.get(slotSetup[(this.chosenSlot << 1) + 1] + 162),
                                    this.textWidth, GameScreen.font, '\n')
                            : GameScreen.blankLines;
                }
            }
            // This test reads the same snapshot as the block above, so both run on one press: the
            // slot setups are written first, then the screen moves to menu 31 or 35.
            if ((keys & 96) != 0) {
                Display.keyState = 0;
                GameScreen.chosenCharacter = this.cursor + this.characterScroll;
                if (GameScreen.storyMode) {
                    initMenu((byte) 31, false);
                    return;
                }
                initMenu((byte) 35, false);
                return;
            }
        }
        if (this.focusId == 2) {
            // Two levels: outside the grid, outerRow picks a row 0..2 and gridPage shifts the rows
            // by one. Inside the grid, gridColumn picks a column 0..3.
            if (this.gridMode) {
                if ((keys & 2) != 0) {
                    if (this.gridColumn != 0) {
                        this.gridColumn--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.gridColumn < 3) {
                        this.gridColumn++;
                    }
                    if (this.gridColumn > 3) {
                        this.gridColumn = 3;
                    }
                }
                // Four cells per row, e.g. gridRow 2, gridPage 1, gridColumn 3 gives (3 << 2) + 3 = 15.
                this.cellIndex = ((this.gridRow + this.gridPage) << 2) + this.gridColumn;
            } else {
                if ((keys & 2) != 0) {
                    if (this.outerRow != 0) {
                        this.outerRow--;
                    } else if (this.gridPage > 0) {
                        this.gridPage--;
                    }
                } else if ((keys & 4) != 0) {
                    // Moving down from the last row on page 0 turns to page 1; on page 1 nothing
                    // changes.
                    if (this.outerRow == 2 && this.gridPage == 0) {
                        this.gridPage = 1;
                    }
                    if (this.outerRow < 2) {
                        this.outerRow++;
                    }
                    if (this.outerRow > 2) {
                        this.outerRow = 2;
                    }
                }
            }
            // Bit 16 enters the grid on the highlighted row. Bit 8 leaves it and puts the outer
            // position back on that row.
            if ((keys & 8) != 0) {
                this.outerRow = this.gridRow;
                this.gridMode = false;
            } else if ((keys & 16) != 0) {
                this.gridRow = this.outerRow;
                this.gridMode = true;
            }
        }
        if (this.focusId == 34) {
            // editingOption marks editing one option. optionValue 0..3 is its value, and select
            // stores it into the option given by editedRow.
            if (this.editingOption) {
                if ((keys & 2) != 0) {
                    if (this.optionValue != 0) {
                        this.optionValue--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.optionValue < 3) {
                        this.optionValue++;
                    }
                    if (this.optionValue > 3) {
                        this.optionValue = 3;
                    }
                } else if ((keys & 32) != 0) {
                    switch (this.editedRow) {
                        case 0:
                            this.targetValue = this.optionValue;
                            break;
                        case 1:
                            this.timeLimitValue = this.optionValue;
                            break;
                        case 2:
                            this.mapValue = this.optionValue;
                            break;
                        default:
                            break;
                    }
                } else if ((keys & 64) != 0) {
                    initMenu((byte) 35, false);
                }
                // Republished on every call while editing. choiceTable[battleRule] and
                // choiceColumn need at least four entries each, since the values reach 3.
                targetChoice = (byte) targetValue;
                itemTexts[buttonIndex] = Localizer.get(choiceTable[battleRule][targetValue]);
                timeLimitChoice = (byte) timeLimitValue;
                itemTexts[cancelIndex] = Localizer.get(choiceColumn[timeLimitValue]);
                chosenMap = (byte) this.mapValue;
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
            // Bit 8 ends editing and puts the cursor back on the edited row; bits 16 and 32 start
            // editing the highlighted row.
            if ((keys & 8) != 0) {
                this.optionIndex = this.editedRow;
                this.editingOption = false;
            } else if ((keys & 16) != 0) {
                this.editedRow = this.optionIndex;
                this.editingOption = true;
            } else if ((keys & 32) != 0) {
                this.editedRow = this.optionIndex;
                this.editingOption = true;
            } else if ((keys & 64) != 0) {
                initMenu((byte) 35, false);
            }
            // Bit 128 returns to the rule list.
            if ((keys & 128) != 0) {
                initMenu((byte) 3, false);
            }
            // Menu 34 always returns here, so the shared highlight and key handling below never
            // runs for it.
            Display.keyState = 0;
            return;
        }
        // Menu 35: bit 64 confirms from anywhere on the page.
        if (this.focusId == 35) {
            int confirm = 0;
            if ((keys & 64) != 0) {
                confirm = 1;
            }
            if (this.subListOpen) {
                if ((keys & 2) != 0) {
                    if (this.subChoice != 0) {
                        this.subChoice--;
                    }
                } else if ((keys & 4) != 0) {
                    if (this.subChoice <= 0) {
                        this.subChoice++;
                    }
                    if (this.subChoice > 1) {
                        this.subChoice = 1;
                    }
                } else if ((keys & 32) != 0) {
                    Display.keyState = 0;
                    // Row 0 picks the team; row 1 picks the member and opens character select for
                    // that slot.
                    switch (this.openedRow) {
                        case 0:
                            this.chosenTeam = this.subChoice;
                            break;
                        case 1:
                            this.chosenMember = this.subChoice;
                            this.characterScroll = 0;
                            // chosenSlot is chosenTeam * 2 + chosenMember, e.g. chosenTeam 1 with
                            // chosenMember 1 gives chosenSlot 3.
                            if (this.chosenTeam == 0) {
                                this.chosenSlot = (byte) (this.chosenMember == 0 ? 0 : 1);
                            } else {
                                this.chosenSlot = (byte) (this.chosenMember == 0 ? 2 : 3);
                            }
                            // Choosing entry 1 allows characterScroll to reach 4 in menu 10, which
                            // gives mode -1. Any other choice turns that off and clears noneChosen.
                            if (this.subChoice == 1) {
                                this.computerSlot = true;
                            } else {
                                this.computerSlot = false;
                                this.noneChosen = false;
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

            // Rows 0 and 1 open their sub-list with bit 16 or 32; on row 2, bit 32 starts the
            // game.
            if (row != 2) {
                if ((keys & 8) != 0) {
                    row = openedRow;
                    subListOpen = false;
                } else if ((keys & 16) != 0) {
                    subChoice = 0;
                    openedRow = row;
                    subListOpen = true;
                } else if ((keys & 32) != 0) {
                    subChoice = 0;
                    openedRow = row;
                    subListOpen = true;
                }
            } else if ((keys & 32) != 0) {
                confirm = 1;
            }

            if (confirm != 0) {
                // slotSetup is the working copy of the current rule's slot setup, loaded in menu
                // 3. Confirming writes it back before saving, so its length must not exceed
                // ruleSlotSetups[battleRule].
                System.arraycopy(slotSetup, 0, ruleSlotSetups[battleRule], 0, slotSetup.length);
                saveRecords();
                nextMode = defaultMode;
                levelFlags = 1;
                // Same game start as menu 4: chosenMap is stored in levelIndex offset by 16, the
                // maths state is reset, and a new GameScreen is queued.
                levelIndex = (byte) (chosenMap + 16);
                MathUtil.reset();
                GameScreen.app.current = new GameScreen((byte) 1, (byte) 0);
            }
        }
        // highlightY moves toward selectedRowY with a step of 8 per call. Focus 16 jumps straight
        // there.
        this.highlightY = stepTowards(this.highlightY, this.selectedRowY, 8);
        if (this.focusId == 16) {
            this.highlightY = this.selectedRowY;
        }
        // The bar width eases 5 px per tick toward the label width.
        this.highlightWidth = stepTowards(this.highlightWidth, this.selectedLabelWidth, 5);
        // Row brightness eases 10 per tick.
        updateAlphas(false);
        // find the row that holds the cursor, counting only selectable rows
        int rowIndex = -1;
        // rowIndex counts every row, frameIndex only kinds 1 and 2. Example: rows text, separator,
        // action, action with cursor 1 leave rowIndex at 3.
        GameScreen.frameIndex = -1;
        int idx = 0;
        while (true) {
            if (idx >= this.rowCount) break;
            rowIndex++;
            if (this.rowTypes[idx] == 1 || this.rowTypes[idx] == 2) {
                GameScreen.frameIndex++;
                if (GameScreen.frameIndex == this.cursor) {
                    // Pushing idx to rowCount ends the loop with rowIndex left on the found row.
                    idx = this.rowCount;
                }
            }
            idx++;
        }
        // Bit 8 steps by -1 and bit 16 by +1 in the handler below.
        int cancelKey = (keys & 8) != 0 ? 1 : 0;
        int confirmKey = (keys & 16) != 0 ? 1 : 0;
        // Select is handled alone: every path clears Display.keyState and returns before the step and
        // back handling.
        if ((keys & 96) != 0) {
            Display.keyState = 0;
            switch (this.focusId) {
                // Main menu select. On the title page the cursor picks the entry; otherwise choice
                // is compared with the numbers initMenu(0) stored.
                case 0:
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
                    // Without the paid version, choices map to: 0 menu 1, 1 continue or the
                    // no-save panel, 2 menu 20, 3 menu 11, 4 menu 12, 5 menu 17, 6 menu 15. The
                    // paid version opens AppConfig.url at 2 and shifts the rest up one.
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
                        if (currentLevel == 0) {
                            confirmPending = true;
                            return;
                        }
                        // With param true, menu 15 sees choice 1 and continues the saved game.
                        initMenu((byte) 15, true);
                        return;
                    }
                    if (this.choice == extraIndex) {
                        // choice is not 1 here, so menu 15 asks whether to quit.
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
                    // Menu 1: cursor 0 is the story entry, 1 the versus entry.
                    if (this.cursor == hintIndex) {
                        // Without a custom name, a message page asks for one first; leaving it
                        // opens the name page.
                        if (!hasCustomName) {
                            String message = Localizer.get(132);
                            String title = Localizer.get(131);
                            gameState = 2;
                            messageTitle = title;
                            messageText = message;
                            messageSelect = true;
                            initMenu((byte) 19, false);
                            Display.keyState = 0;
                            return;
                        }
                        // Story mode locked: show menuOptions by flipping dirty2.
                        if (!AppConfig.unlocked && !AppConfig.activated && !AppConfig.purchased && !menuOptions.enabled) {
                            currentMenu = menuOptions;
                            this.dirty2 = !this.dirty2;
                            return;
                        }
                        // First press with progress: clear firstRun so the warning panel shows;
                        // the next press starts.
                        if (currentLevel > 0 && firstRun) {
                            firstRun = false;
                            return;
                        }
                        firstRun = true;
                        storyMode = true;
                        this.computerSlot = false;
                        this.noneChosen = false;
                        this.characterScroll = 0;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (this.cursor == buttonIndex) {
                        // Without menuOptions enabled or the unlocked flag, only lockedNoticeShown is set
                        // and the menu stays.
                        if (!menuOptions.enabled && !AppConfig.unlocked) {
                            this.lockedNoticeShown = true;
                            return;
                        }
                        storyMode = false;
                        initMenu((byte) 3, false);
                        return;
                    }
                    break;
                case 2:
                    System.out.println("lsdasdasadasdasdas");
                    initMenu((byte) 31, false);
                    return;
                // Menu 3: the cursor picks the battle rule, its saved setup is loaded, and its
                // introduction opens.
                case 3:
                    switch (this.cursor) {
                        case 0:
                            battleRule = 0;
                            this.introMode = this.cursor;
                            this.introPageCount = 1;
                            break;
                        case 1:
                            battleRule = 1;
                            this.introMode = this.cursor;
                            this.introPageCount = 1;
                            this.introPage = 0;
                            break;
                        case 2:
                            battleRule = 2;
                            this.introMode = this.cursor;
                            this.introPage = 0;
                            this.introPageCount = 1;
                            break;
                        default:
                            break;
                    }
                    // Loads the chosen set's saved slot setup into the working copy edited by menus
                    // 10 and 35.
                    System.arraycopy(ruleSlotSetups[battleRule], 0, slotSetup, 0, slotSetup.length);
                    initMenu((byte) 36, false);
                    return;
                // Menu 4: start the game, or open one of the three sub-pages.
                case 4:
                    nextMode = defaultMode;
                    if (rowIndex == hintIndex) {
                        // levelFlags 1 keeps run from changing story progress.
                        levelFlags = 1;
                        levelIndex = (byte) (chosenMap + 16);
                        MathUtil.reset();
                        GameScreen.app.current = new GameScreen((byte) 1, (byte) 0);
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
                // Menus 8 and 9 pick slot 0 or 1 and 2 or 3 for character select.
                case 8:
                    if (rowIndex == buttonIndex) {
                        chosenSlot = 0;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        chosenSlot = 1;
                        initMenu((byte) 10, false);
                        return;
                    }
                    break;
                case 9:
                    if (rowIndex == buttonIndex) {
                        chosenSlot = 2;
                        initMenu((byte) 10, false);
                        return;
                    }
                    if (rowIndex == cancelIndex) {
                        chosenSlot = 3;
                        initMenu((byte) 10, false);
                        return;
                    }
                    break;
                case 13:
                    if (rowIndex == hintIndex) {
                        // A playerName of "?" opens an empty box. The box holds at most 8
                        // characters with constraint 0 (TextField.ANY).
                        if (playerName.equals("?")) {
                            inputBox = new TextBox(Localizer.get(136), "", 8, 0);
                        } else {
                            inputBox = new TextBox(Localizer.get(136), playerName, 8, 0);
                        }
                        // Command types 4 and 2 are Command.OK and Command.BACK.
                        okCommand = new Command(Localizer.get(138), 4, 0);
                        backCommand = new Command(Localizer.get(137), 2, 0);
                        inputBox.addCommand(okCommand);
                        inputBox.addCommand(backCommand);
                        inputBox.setCommandListener(this);
                        GameScreen.app.showDisplayable(inputBox);
                        return;
                    }
                    initMenu((byte) 14, true);
                    return;
                case 14:
                    initMenu((byte) 2, false);
                    return;
                // Menu 15 on the title page hands control to the game object; otherwise choice 1
                // opens AppConfig.url and quits, the paid version shows the notice state, and
                // others quit.
                case 15:
                    if (this.atTitle) {
                        exitRequested = false;
                        MathUtil.attach((Constants) this);
                        this.requestStop();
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
                    if (AppConfig.paidVersion) {
                        this.state = 3;
                        return;
                    }
                    Main.quit();
                    break;
                // Menu 16, after a won level.
                case 16:
                    System.out.println(new StringBuffer()
                            .append("游戏胜利按键--左软current_level = ").append(currentLevel)
                            .append(",,selectedLevel=").append(levelIndex).toString());
                    // Progress is only recorded when storyMode is set: the next level becomes
                    // levelIndex + 1 and chosenCharacter is kept as savedCharacter.
                    if (storyMode) {
                        currentLevel = (byte) (levelIndex + 1);
                        savedCharacter = chosenCharacter;
                        saveRecords();
                    }
                    // Hands control back to the game and resumes the first music row.
                    Constants.running = true;
                    Constants.setFlag(true);
                    app.firstSong.scrollTo(GameScreen.firstSongColumn * 30, false);
                    return;
                case 17:
                    // Cursor 0 shows the story table.
                    this.showStoryScores = cursor == 0;
                    GameScreen.fromScoreMenu = true;
                    initMenu((byte) 18, false);
                    System.out.println(new StringBuffer().append("lakds = ").append(this.showStoryScores).append(",,")
                            .append(GameScreen.fromScoreMenu).toString());
                    return;
                case 18:
                    // Pages 18 and 19 act on select only while the select key is shown.
                    if (showSelect) {
                        refreshState();
                        return;
                    }
                    break;
                case 19:
                    if (showSelect) {
                        handleGameState();
                        return;
                    }
                    break;
                case 31:
                    // Starts the mission from the built-in level stream with the chosen cell.
                    missionAfterTutorial = true;
                    // The chosen grid cell from menu 2 is passed on in chosenMission, and
                    // levelIndex is set to -1.
                    chosenMission = (byte) this.cellIndex;
                    nextMode = defaultMode;
                    levelIndex = -1;
                    MathUtil.reset();
                    GameScreen.app.current = new GameScreen((byte) 1, (byte) 0);
                    return;
                case 32:
                    // Menu 32: slot 5 without altScreen enabled shows altScreen; any other slot
                    // different from Constants.lastSlot shows activeView. Both flip dirty2 on the
                    // game instance.
                    switch (this.weaponSlot) {
                        case 5:
                            if (!altScreen.enabled) {
                                GameScreen.currentMenu = altScreen;
                                ((GameScreen) Constants.gameInstance).dirty2 = !((GameScreen) Constants.gameInstance).dirty2;
                                return;
                            }
                            break;
                        default:
                            if (this.weaponSlot != Constants.lastSlot) {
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
            Display.keyState = 0;
            int step = 1;
            if (cancelKey != 0) {
                step = -1;
            }
            switch (this.focusId) {
                // Menu 0 left and right. Without AppConfig.fourthLevel, choice 1 is skipped both
                // ways, so 0 and 2 are neighbours.
                case 0:
                    if (!this.atTitle) {
                        if (cancelKey != 0) {
                            confirmPending = false;
                            if (this.choice > 0) {
                                if (!AppConfig.fourthLevel && this.choice == 2) {
                                    this.choice = 0;
                                } else {
                                    this.choice--;
                                }
                                // Each move restarts the first block's animation.
                                this.blockPhase[0] = 0;
                                this.blockDelay[0] = 0;
                                this.blockTimer[0] = 0;
                            } else {
                                // Backward wrap from 0: 7 or 6 with fourthLevel, 6 or 5 without,
                                // paid version first.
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
                        // because Java's % keeps the sign of the dividend: timeLimitChoice 0 with step -1
                        // gives (0 + 4 - 1) % 4 = 3.
                        timeLimitChoice = (byte) ((timeLimitChoice + 4 + step) % 4);
                        this.itemTexts[cancelIndex] = Localizer.get(getChoiceIndex(true));
                    } else if (rowIndex == buttonIndex) {
                        targetChoice = (byte) ((targetChoice + 4 + step) % 4);
                        this.itemTexts[buttonIndex] = Localizer.get(getChoiceIndex(false));
                    }
                    break;
                case 6:
                    // mapNames.itemCount must be above zero, or the remainder throws.
                    chosenMap = (byte) ((chosenMap + mapNames.itemCount + step) % mapNames.itemCount);
                    this.buildLabels();
                    break;
                // Page turning wraps: back from page 0 of 3 gives (0 + 3 - 1) % 3 = 2.
                case 11:
                case 12:
                case 19:
                    this.pageIndex = (this.pageIndex + this.pageCount + step) % this.pageCount;
                    this.updatePageTitle();
                    break;
                case 14:
                    // Three characters wrap the same way.
                    chosenCharacter = (chosenCharacter + 3 + step) % 3;
                    this.updateItemLabels();
                    break;
                case 20:
                    break;
                case 32:
                    // Menu 32 left and right step weaponSlot with wraparound over 0 to maxSlot and
                    // set arrowCell from the shared table.
                    int maxSlot = altScreen.enabled ? 4 : 5;

                    if (cancelKey != 0) {
                        this.weaponSlot--;
                        if (this.weaponSlot < 0) {
                            this.weaponSlot = maxSlot;
                        }

                        if (this.weaponSlot == 0) {
                            this.arrowCell = 1;
                        } else if (this.weaponSlot == 1) {
                            this.arrowCell = 2;
                        } else if (this.weaponSlot == 2) {
                            this.arrowCell = 3;
                        } else if (this.weaponSlot == 3) {
                            this.arrowCell = 0;
                        } else if (this.weaponSlot == 4) {
                            this.arrowCell = 1;
                        } else if (this.weaponSlot == 5) {
                            this.arrowCell = 0;
                        }
                    } else if (confirmKey != 0) {
                        this.weaponSlot++;
                        if (this.weaponSlot > maxSlot) {
                            this.weaponSlot = 0;
                        }

                        if (this.weaponSlot == 0) {
                            this.arrowCell = 1;
                        } else if (this.weaponSlot == 1) {
                            this.arrowCell = 2;
                        } else if (this.weaponSlot == 2) {
                            this.arrowCell = 3;
                        } else if (this.weaponSlot == 3) {
                            this.arrowCell = 0;
                        } else if (this.weaponSlot == 4) {
                            this.arrowCell = 1;
                        } else if (this.weaponSlot == 5) {
                            this.arrowCell = 0;
                        }
                    }
                    break;
                case 36:
                    // introPageCount must be nonzero. Menu 3 sets it to 1, and then the result is always 0.
                    this.introPage = (this.introPage + this.introPageCount + step) % this.introPageCount;
                    break;
                default:
                    break;
            }

        } else if ((keys & 128) != 0) {
            Display.keyState = 0;
            switch (this.focusId) {
                case 0:
                    if (this.atTitle) {
                        ((Constants) this).select();
                    }
                    break;
                // Leaving help also drops the help pictures.
                case 1:
                case 11:
                case 12:
                    initMenu((byte) 0, true);
                    this.helpImage0 = null;
                    this.helpImage1 = null;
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
                // Leaving menus 5 and 6 saves the changed choices.
                case 5:
                case 6:
                    saveRecords();
                    initMenu((byte) 4, true);
                    break;
                case 7:
                    // Back from menu 7 commits the working slot setup before saving, as confirm in
                    // menu 35 does.
                    System.arraycopy(slotSetup, 0, ruleSlotSetups[battleRule], 0, slotSetup.length);
                    saveRecords();
                    initMenu((byte) 4, true);
                    break;
                case 8:
                case 9:
                    initMenu((byte) 7, true);
                    break;
                case 10:
                    if (GameScreen.storyMode) {
                        initMenu((byte) 1, true);
                    } else {
                        initMenu((byte) 35, true);
                    }
                    break;
                // The name page always saves on leaving.
                case 13:
                    saveRecords();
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
                // Leaving the music picker saves the profile and returns to the main menu.
                case 20:
                    saveRecords();
                    initMenu((byte) 0, true);
                    break;
                case 31:
                    nextMode = defaultMode;
                    // Back from menu 31 starts a game with the grid cell as levelIndex.
                    levelIndex = (byte) this.cellIndex;
                    MathUtil.reset();
                    GameScreen.app.current = new GameScreen((byte) 1, (byte) 0);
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
                    // introPage is reset after the menu switch.
                    this.introPage = 0;
                    break;
                default:
                    break;
            }

        } else {
            switch (this.focusId) {
                case 0:
                    // While idle outside the title, battleRule is forced back to 0 on every call.
                    if (!this.atTitle) {
                        battleRule = 0;
                    }
                    break;
                case 3:
                    // describedRule caches the set whose description is shown, so the text is
                    // rewrapped only when battleRule changes. A set of -1 clears it.
                    if (describedRule != battleRule) {
                        if ((describedRule = battleRule) == -1) {
                            this.detailTexts[helpIndex] = null;
                        } else {
                            this.detailTexts[helpIndex] = wrapText(Localizer.get(ruleTextIds[battleRule]),
                                    this.textWidth, GameScreen.font, '\n');
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshState() {
        // Menu 18 clears hasProfile and recordScore sets it again afterwards, so a score page
        // reached from a finished game returns to the main menu, while one opened from menu 17
        // returns there.
        if(hasProfile) {
            this.initMenu((byte)0, false);
        } else {
            this.initMenu((byte)17, true);
        }

        // needsRedraw is set after initMenu, so the next paint snaps the highlight.
        if(hasProfile) {
            needsRedraw = true;
        }

    }

    private void buildLabels() {
        // Both walks start at the node after each head, so the heads hold no entry of their own.
        // Both lists need more than chosenMap entries past the head, or the walk reaches null.
        Localizer titleNode = mapNames.next;
        Localizer detailNode = mapAuthors.next;
        int steps = 0;

        // Walk both lists up to the selected entry.
        for(levelIndex = unlockedLevels; steps != chosenMap; levelIndex = (byte)(levelIndex + 1)) {
            titleNode = titleNode.next;
            detailNode = detailNode.next;
            ++steps;
        }

        // After the walk, levelIndex equals unlockedLevels + chosenMap, kept in a byte. The detail text
        // is wrapped to textWidth in the shared font.
        this.itemTexts[buttonIndex] = (String)titleNode.text;
        this.detailTexts[cancelIndex] = wrapText((String)detailNode.text, this.textWidth, font, '\n');
    }

    private void updatePageTitle() {
        // With title T on page 2 of 3, the header reads "<<  T 2/3  >>".
        if(this.pageCount > 1) {
            this.itemTexts[hintIndex] = "<<  " + this.pageTitle + ' ' + (this.pageIndex + 1) + "/" + this.pageCount + "  >>";
        } else {
            this.itemTexts[hintIndex] = this.pageTitle;
        }

    }

    public static String getPlayerLabel(boolean markPlayer) {
        // markPlayer adds the player marker text after the name.
        String suffix = "";
        if(markPlayer) {
            suffix = "(Người chơi)";
        }

        // Without a custom name, the label comes from localized string 144 + chosenCharacter. In both
        // cases the suffix is added only when markPlayer is set.
        return hasCustomName?playerName + suffix:Localizer.get(144 + chosenCharacter) + suffix;
    }

    public void commandAction(Command command, Displayable displayable) {
        // OK stores the box text; an empty name becomes ? and switches back to the character name.
        if(command == okCommand) {
            playerName = inputBox.getString();
            if(playerName.length() == 0) {
                playerName = "?";
                hasCustomName = false;
            } else {
                hasCustomName = true;
            }

            // Restores the name page with its saved cursor.
            this.initMenu((byte)13, true);
        } else if(command == null) {
            enteredName = inputBox.getString();
        } else if(command == null) {
            currentTitle = inputBox.getString();
        }

        // Dropping keys keeps the press that closed the box from reaching the menu; the canvas is
        // shown again.
        Display.keyState = 0;
        app.showDisplayable(app);
        app.repaint();
    }

    private void updateItemLabels() {
        // chosenCharacter must be 0 to 2 for the three tables; this fills the name row, the icon
        // row and the description row.
        this.itemTexts[hintIndex] = Localizer.get(characterNameIds[chosenCharacter]);
        this.iconImages[cancelIndex] = this.characterIcons[itemIconIndex[chosenCharacter]];
        this.detailTexts[keyDownState] = wrapText(Localizer.get(detailTextIds[chosenCharacter]), this.textWidth, font, '\n');
    }

    /** The message page (menu 19) of a lost mission: gameState 1 leads back to the main menu. */
    protected final void showMessage(String title, String text) {
        gameState = 1;
        messageTitle = title;
        messageText = text;
        messageSelect = true;
        initMenu((byte) 19, false);
    }

    private static int stepTowards(int value, int target, int step) {
        // Moves by step and clamps at target: 10 toward 14 with step 8 gives 14, toward 30 gives
        // 18.
        if(value < target) {
            value += step;
            if(value > target) {
                value = target;
            }
        } else if(value > target) {
            value -= step;
            if(value < target) {
                value = target;
            }
        }

        return value;
    }

    // Items fade out with their distance from the cursor.
    private void updateAlphas(boolean immediate) {
        // Target falls 50 per row of distance: with cursor 2, rows 0 to 3 get 155, 205, 255 and
        // 205, and distance 6 gives -45, clamped to 0.
        for(int index = 0; index < this.choiceCount; ++index) {
            int current = this.alphaValues[index];
            int target;
            if(index == this.cursor) {
                target = 255;
            } else {
                target = 255 - MathUtil.abs(index - this.cursor) * 50;
            }

            if(target < 0) {
                target = 0;
            }

            int alpha;
            if(!immediate) {
                // Eased 10 per call unless immediate.
                alpha = stepTowards(current, target, 10);
            } else {
                alpha = target;
            }

            this.alphaValues[index] = alpha;
        }

    }

    /**
     * Two states share this key handling. While askIntro is false, the player picks a column in one
     * of two rows. Once askIntro is set, key 64 starts the intro cutscene and key 128 returns to
     * picking.
     */
    private static void handleInput() {
        if(!askIntro) {
            if((Display.keyState & 2) != 0) {
                // Left and right wrap across columns 0 to 3, and each wrap also switches musicRow
                // between rows 0 and 1.
                if(musicColumn > 0) {
                    --musicColumn;
                } else {
                    if(musicRow == 0) {
                        musicRow = 1;
                    } else {
                        musicRow = 0;
                    }

                    musicColumn = 3;
                }
            } else if((Display.keyState & 4) != 0) {
                if(musicColumn < 3) {
                    ++musicColumn;
                } else {
                    if(musicRow == 0) {
                        musicRow = 1;
                    } else {
                        musicRow = 0;
                    }

                    musicColumn = 0;
                }
            } else if((Display.keyState & 32) != 0) {
                // Confirm stores the column for the current row: row 0 goes into firstSongColumn and row
                // 1 into secondSongColumn.
                switch(musicRow) {
                    case 0:
                        firstSongColumn = musicColumn;
                        break;
                    case 1:
                        secondSongColumn = musicColumn;
                        break;
                    default:
                        break;
                }

                // firstSongPicked is refreshed only below, so this playback uses the row active
                // before this call.
                if(Config.firstSongPicked) {
                    app.firstSong.scrollTo(firstSongColumn * 30, false);
                } else {
                    app.secondSong.scrollTo(secondSongColumn * 30, false);
                }

                System.out.println("music_kaka = " + Config.firstSongPicked);
            }

            // firstSongPicked follows the active row on every call, so moving between rows changes which
            // music the next confirm plays.
            if(musicRow == 0) {
                Config.firstSongPicked = true;
            } else {
                Config.firstSongPicked = false;
            }

            // Bits 64 and 128 both end the music picker and move on to the intro question.
            if((Display.keyState & 64) != 0) {
                musicRow = 0;
                musicColumn = 0;
                askMusic = false;
                askIntro = true;
                Display.keyState = 0;
                return;
            }

            if((Display.keyState & 128) != 0) {
                musicRow = 0;
                musicColumn = 0;
                askMusic = false;
                askIntro = true;
                Display.keyState = 0;
                return;
            }
        } else {
            // Bit 64 starts the intro cutscene; bit 128 skips it.
            if((Display.keyState & 64) != 0) {
                askMusic = false;
                askIntro = false;
                app.activeScene = new IntroCutscene();
                app.sceneActive = true;
                Display.keyState = 0;
                return;
            }

            if((Display.keyState & 128) != 0) {
                askMusic = false;
                askIntro = false;
                Display.keyState = 0;
                return;
            }
        }

        // Keys are always consumed after handling.
        Display.keyState = 0;
        if(0 != 0) {
            int keyIndex = -1;

            for(int index = 0; index < keyCodes.length; ++index) {
                if(Display.keyState == keyCodes[index]) {
                    keyIndex = index;
                }
            }

            if(keyIndex != -1) {
                inputBuffer.append((char)(keyIndex + 48));
                Display.keyState = 0;
                int matched = 0;
                String typed = inputBuffer.toString();

                for(int codeIndex = 0; codeIndex < cheatCodes.length; ++codeIndex) {
                    if(typed.length() <= cheatCodes[codeIndex].length()) {
                        matched = 1;
                        if(typed.equals(cheatCodes[codeIndex])) {
                            if(codeIndex == 0) {
                                cheatInvincible = true;
                            } else if(codeIndex == 1) {
                                cheatDebugFlag = true;
                                missionListStale = true;
                                loadLevelTables(true);
                            } else if(codeIndex == 2) {
                                cheatUnlockAll = true;
                            } else if(codeIndex == 3) {
                                exitRequested = true;
                            }
                        }
                    }
                }

                if(matched == 0) {
                    inputBuffer = new StringBuffer();
                }
            } else {
                inputBuffer = new StringBuffer();
            }
        }

    }

    private static void drawMenu(Graphics graphics) {
        // Music picker: background, two groups of four positions, the saved marker in each group,
        // the cursor on musicRow and musicColumn, and the sure and back buttons.
        int centerX = screenWidth >> 1;
        if(Sprite.menuFrame != null) {
            Sprite.menuFrame.draw(graphics, 0, 0);
        } else {
            if(menuBackground == null) {
                menuBackground = new Sprite("menu_bg.png");
            }

            menuBackground.draw(graphics, 0, 0);
        }

        // The title image sits 10 px above the bottom, centred.
        buttonZylsz.draw(graphics, screenWidth - buttonZylsz.width >> 1, screenHeight - buttonZylsz.height - 10);
        graphics.setColor(851712);

        int row;
        int rowY;
        int column;
        int lineOffset;
        // Group y is (group + 3) times half the height of frame 119, plus group times the button
        // height; each position in a group sits one frame-117 height lower.
        for(row = 0; row < 4; ++row) {
            for(column = 0; column < 2; ++column) {
                lineOffset = 5 + row * 20;
                rowY = (column + 3) * (Sprite.frames[119][1].height >> 1) + column * buttonXk0.height;
                graphics.drawLine(screenWidth >> 2, lineOffset + rowY, 3 * (screenWidth >> 2), lineOffset + rowY);
                Sprite.frames[116][0].draw(graphics, (screenWidth >> 1) + 10, rowY - (Sprite.frames[117][0].height >> 1) + 8 + row * Sprite.frames[117][0].height);
                Sprite.frames[116][1].draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, rowY - (Sprite.frames[117][0].height >> 1) + 8 + row * Sprite.frames[117][0].height);
            }
        }

        for(row = 0; row < 2; ++row) {
            rowY = (row + 3) * (Sprite.frames[119][1].height >> 1) + row * buttonXk0.height;
            buttonXk0.draw(graphics, (screenWidth >> 1) - buttonXk0.width, rowY);
        }

        // Frame 118 marks the confirmed column of each group: firstSongColumn in the first group,
        // secondSongColumn in the second.
        Sprite.frames[118][0].draw(graphics, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + firstSongColumn * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(graphics, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + firstSongColumn * Sprite.frames[117][0].height);
        Sprite.frames[118][0].draw(graphics, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + 8 + secondSongColumn * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(graphics, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + 8 + secondSongColumn * Sprite.frames[117][0].height);
        // row is reused here as the y of the group under the cursor, chosen by musicRow.
        row = (3 + musicRow) * (Sprite.frames[119][1].height >> 1) + musicRow * buttonXk0.height;
        buttonXk1.draw(graphics, (screenWidth >> 1) - buttonXk0.width, row);
        Sprite.frames[117][0].draw(graphics, (screenWidth >> 1) + 10, row - (Sprite.frames[117][0].height >> 1) + 8 + musicColumn * Sprite.frames[117][0].height);
        Sprite.frames[117][1].draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, row - (Sprite.frames[117][0].height >> 1) + 8 + musicColumn * Sprite.frames[117][0].height);
        buttonZ1ylsz.draw(graphics, centerX - (buttonXk0.width >> 1) - (buttonZsltj.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZ2ylsz.draw(graphics, centerX - (buttonXk0.width >> 1) - (buttonZsjsz.width >> 1), buttonXk0.height + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonSy.draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width, (screenHeight >> 1) - (buttonSy.height >> 1) + 30);
        buttonSy.draw(graphics, (screenWidth >> 1) + Sprite.frames[117][1].width, (screenHeight >> 1) - 3 * (buttonSy.height >> 1) + 20);
        if(buttonSure == null) {
            buttonSure = new Sprite("sure.png");
        }

        buttonSure.draw(graphics, 2, screenHeight - buttonSure.height - 2);
        if(backButton == null) {
            backButton = new Sprite("back.png");
        }

        backButton.draw(graphics, screenWidth - backButton.width - 2, screenHeight - backButton.height - 2);
    }

  /**
   * Paints one frame. It also writes selectedRowY, selectedLabelWidth, highlightY, listBottom, lockedNoticeShown
   * and the scroll counters of focusId 1, so repeated calls change state.
   */
  public final void paintScreen(Graphics g) {
      boolean firstLabel = true;
      int drawY = this.listTop;
      // Both bounds are inclusive, so visibleRows + 1 selectable rows are drawn. Example:
      // firstVisibleRow 2 with visibleRows 3 shows rows 2 to 5.
      int visibleEnd = this.firstVisibleRow + this.visibleRows;
      int rowIndex = 0;
      // Set once the up arrow is drawn, so it appears at most once.
      boolean arrowShown = false;
      g.setFont(font);

      // rowTypes, itemTexts, detailTexts and iconImages are indexed by row and need rowCount
      // entries. alphaValues is indexed by rowIndex, which counts only selectable rows.
      for(int row = 0; row < this.rowCount; ++row) {
          switch (this.rowTypes[row]) {
              // Icon rows are centred and take their height plus 8, including the 4 added after
              // the switch.
              case 0:
                  if (this.iconImages[row] != null) {
                      this.iconImages[row].draw(g, screenWidth - this.iconImages[row].width >> 1, drawY);
                  }
                  if (this.iconImages[row] != null) {
                      drawY += this.iconImages[row].height;
                  }
                  drawY += 4;
                  break;
              // Selectable rows, and any unknown kind, are laid out here; rowIndex counts them for
              // alpha and cursor.
              case 1:
              case 2:
              default:
                  if (rowIndex == this.cursor) {
                      this.selectedRowY = drawY;
                      // One-shot: the first paint after needsRedraw is set copies the selected
                      // row's y into highlightY and clears the flag.
                      if (needsRedraw) {
                          this.highlightY = this.selectedRowY;
                          needsRedraw = false;
                      }

                      this.selectedLabelWidth = font.stringWidth(this.itemTexts[row]) + labelGap;
                  }

                  if (rowIndex >= this.firstVisibleRow && rowIndex <= visibleEnd) {
                      int alpha;
                      // Dimmed rows shift toward blue: alpha 155 gives red 118, green 107, blue
                      // 155.
                      if ((alpha = this.alphaValues[rowIndex]) != 255) {
                          int red;
                          if ((red = alpha - 37) < 0) {
                              red = 0;
                          }

                          int green;
                          if ((green = alpha - 48) < 0) {
                              green = 0;
                          }

                          g.setColor(red, green, alpha);
                      } else {
                          g.setColor(alpha, alpha, alpha);
                      }

                      // Anchor 17 is HCENTER | TOP. Every text line in the list is shifted by
                      // textOffset - 1.
                      g.drawString(this.itemTexts[row], screenWidth >> 1, drawY + this.textOffset - 1, Graphics.TOP | Graphics.HCENTER);
                      drawY += rowHeight;
                      // A text row right after tightens the gap by 8.
                      if (row != this.rowCount - 1 && this.rowTypes[row + 1] == 3) {
                          drawY -= 8;
                      }
                  } else {
                      // Hidden rows give back the 4 px added after the switch, so they take no
                      // space.
                      drawY -= 4;
                      if (rowIndex < this.firstVisibleRow && !arrowShown) {
                          arrowShown = true;
                          this.listArrows[1].draw(g, screenWidth - this.listArrows[1].width >> 1, drawY - this.listArrows[1].height - 3);
                      }

                      if (rowIndex > visibleEnd) {
                          arrowShown = true;
                          this.listArrows[0].draw(g, screenWidth - this.listArrows[0].width >> 1, drawY + 3);
                      }
                  }

                  ++rowIndex;
                  break;
              case 3:
                  g.setColor(15654382);
                  if (this.detailTexts[row] != null) {
                      int start = 0;
                      int length = this.detailTexts[row].length;
                      // While pagedText the lines are paged, linesPerPage lines per page. Example:
                      // linesPerPage 5, pageIndex 2 and 12 lines give start 10 and end 15 clipped to 12,
                      // so lines 10 and 11 are drawn. A start past the end draws nothing.
                      if (this.pagedText) {
                          start = this.pageIndex * this.linesPerPage;
                          length = start + this.linesPerPage;
                          if (length > this.detailTexts[row].length) {
                              length = this.detailTexts[row].length;
                          }
                      }

                      for(int line = start; line < length; ++line) {
                          g.drawString(this.detailTexts[row][line], screenWidth >> 1, drawY + this.textOffset - 1, Graphics.TOP | Graphics.HCENTER);
                          drawY += textLineHeight;
                      }
                  } else if (this.itemTexts[row] != null) {
                      g.setFont(font);
                      // Only the first label-only type 3 row gets this treatment: a propFont copy
                      // 1 px left and 1 px lower, then the label itself, still in propFont, in the
                      // second colour. setColor(int) ignores the top byte of these negative
                      // values. Later labels use font and the colour set on entry to case 3.
                      if (firstLabel) {
                          firstLabel = false;
                          g.setColor(-11903629);
                          g.setFont(propFont);
                          g.drawString(this.itemTexts[row], (screenWidth >> 1) - 1, drawY + this.textOffset + 1 - 1, Graphics.TOP | Graphics.HCENTER);
                          g.setColor(-5459259);
                      }

                      g.drawString(this.itemTexts[row], screenWidth >> 1, drawY + this.textOffset - 1, Graphics.TOP | Graphics.HCENTER);
                      drawY += textLineHeight;
                  }

                  // Text rows end with 4 px before the shared 4.
                  drawY += 4;
                  break;
              case 4:
                  int lineW = (screenWidth * 100) / 255;
                  int lineX = (screenWidth - lineW) >> 1;
                  int lineY = drawY + 2;
                  g.setColor(16777215);
                  g.drawLine(lineX, lineY, lineX + lineW, lineY);
                  drawY += 4;
                  break;
              case 5:
                  drawY += 2;
                  break;
          }
          // Spacing after every row kind.
          drawY += 4;
      }

    // Focus-specific drawing follows, on top of the row list.
    g.setColor(16777215);
    switch(this.focusId) {
    case 0:
        if (this.atTitle) {
            // Title layout: each entry is a pair of label frames; the cursor entry gets the
            // jiggling markers.
            for(int slot = 0; slot < this.slotCount; ++slot) {
                Sprite labelPart;
                if (this.cursor == slot) {
                    // The markers' y factor is 6 - 3 * slot half-heights above centre: slot 0 six,
                    // slot 1 three, slot 2 zero, slot 3 three below, matching each label pair.
                    Sprite.frames[118][0].draw(g, (Display.width >> 1) - 58 - blinkPhase, (Display.height >> 1) - (slot * (0 - 3) + 6) * (Sprite.frames[124][7].height >> 1));
                    Sprite.frames[118][1].draw(g, (Display.width >> 1) + 44 + blinkPhase, (Display.height >> 1) - (slot * (0 - 3) + 6) * (Sprite.frames[124][7].height >> 1));
                }

                switch(slot) {
                case 0:
                    (labelPart = Sprite.frames[124][7]).draw(g, (Display.width >> 1) - labelPart.width, (Display.height >> 1) - 6 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, (Display.height >> 1) - 6 * (labelPart.height >> 1));
                    break;
                case 1:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, (Display.height >> 1) - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][4]).draw(g, Display.width >> 1, (Display.height >> 1) - 3 * (labelPart.height >> 1));
                    break;
                case 2:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, Display.height >> 1);
                    (labelPart = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height >> 1);
                    break;
                case 3:
                    (labelPart = Sprite.frames[124][7]).draw(g, (Display.width >> 1) - 5 * (Sprite.frames[123][0].width / 6) - 3, (Display.height >> 1) + 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[123][0]).draw(g, (Display.width >> 1) - (labelPart.width / 6), (Display.height >> 1) + 3 * (labelPart.height >> 1));
                    break;
                case 4:
                    (labelPart = Sprite.frames[87][1]).draw(g, (Display.width >> 1) - labelPart.width, 75 + slot * 50 - (labelPart.height >> 1));
                    (labelPart = Sprite.frames[87][4]).draw(g, Display.width >> 1, 75 + slot * 50 - (labelPart.height >> 1));
                    break;
                case 5:
                    (labelPart = Sprite.frames[87][5]).draw(g, (Display.width >> 1) - labelPart.width, 75 + slot * 50 - (labelPart.height >> 1));
                    (labelPart = Sprite.frames[87][1]).draw(g, Display.width >> 1, 75 + slot * 50 - (labelPart.height >> 1));
                    break;
                default:
                    break;
                }
            }
        } else {
            // Non-title: markers at the bottom on either side, then the label pair for choice.
            if (soundEnabled) {
                Sprite.frames[118][0].draw(g, (Display.width >> 1) - 54 - blinkPhase, Display.height - 3 * (Sprite.frames[118][0].height >> 1));
            }

            if (graphicsReady) {
                Sprite.frames[118][1].draw(g, (Display.width >> 1) + 42 + blinkPhase, Display.height - 3 * (Sprite.frames[118][0].height >> 1));
            }

            Sprite labelPart;
            // AppConfig.paidVersion inserts an extra choice 2 that draws overlayImage. Choices 3 to 7
            // here show what choices 2 to 6 show in the other table, so the same choice value
            // draws a different pair depending on this flag.
            if (AppConfig.paidVersion) {
                switch(this.choice) {
                case 0:
                    (labelPart = Sprite.frames[124][0]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 1:
                    (labelPart = Sprite.frames[124][2]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 2:
                    System.out.println("beyond");
                    g.drawImage(this.overlayImage, (Display.width - this.overlayImage.getWidth()) >> 1, Display.height + 2 - (this.overlayImage.getHeight() >> 2), Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 3:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 4:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][4]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 5:
                    (labelPart = Sprite.frames[124][5]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 6:
                    (labelPart = Sprite.frames[125][0]).draw(g, (Display.width >> 1) - (labelPart.width >> 1), Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 7:
                    (labelPart = Sprite.frames[124][6]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                default:
                    break;
                }
            } else {
                switch(this.choice) {
                case 0:
                    (labelPart = Sprite.frames[124][0]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 1:
                    (labelPart = Sprite.frames[124][2]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 2:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][3]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 3:
                    (labelPart = Sprite.frames[124][1]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][4]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 4:
                    (labelPart = Sprite.frames[124][5]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 5:
                    (labelPart = Sprite.frames[125][0]).draw(g, (Display.width >> 1) - (labelPart.width >> 1), Display.height - 3 * (labelPart.height >> 1));
                    break;
                case 6:
                    (labelPart = Sprite.frames[124][6]).draw(g, (Display.width >> 1) - labelPart.width, Display.height - 3 * (labelPart.height >> 1));
                    (labelPart = Sprite.frames[124][1]).draw(g, Display.width >> 1, Display.height - 3 * (labelPart.height >> 1));
                    break;
                default:
                    break;
                }
            }
            if (confirmPending) {
                // width of a wide CJK glyph, used to size the panel
                int charWidth = font.charWidth('\u4e2d');
                String[] lines = {"Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef\uff01", "T\u1ef1 \u0111\u1ed9ng l\u01b0u khi qua c\u1eeda"};
                // Panel width w is the second line's length in wide glyphs plus 2; screenWidth -
                // (screenWidth - w) is just w, so the panel is w wide and centred.
                g.setClip((screenWidth - lines[1].length() * charWidth - 2) >> 1, screenHeight >> 1, screenWidth - ((screenWidth - lines[1].length() * charWidth - 2)), 5 + (lines.length * font.getHeight()));

                UiPanel.drawPanel(g, alphaMask, (screenWidth - lines[1].length() * charWidth - 2) >> 1, screenHeight >> 1, screenWidth - ((screenWidth - lines[1].length() * charWidth - 2)), 5 + (lines.length * font.getHeight()));
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        break;
      case 1:
        	// Menu 1 draws 22 px higher; the translation is undone after the two entries.
        	g.translate(0, -22);
        	g.setColor(851712);
        	// How many edge tiles fit between the corner pieces, each edge tile drawn 10 px after
        	// the last.
        	int xnums = ((Sprite.frames[111][0].width - Sprite.frames[112][0].width)) / (Sprite.frames[113][0].width);
        	int ynums = (2 * Sprite.frames[111][0].height - Sprite.frames[112][0].height - Sprite.frames[113][0].height) / (Sprite.frames[113][0].width);
        	Sprite.frames[111][0].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3));
        	Sprite.frames[111][1].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width, 2 * (screenHeight >> 3) + 2 * Sprite.frames[111][0].height);
        	Sprite.frames[112][0].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                Sprite.frames[112][1].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - (Sprite.frames[112][1].height) - Sprite.frames[113][0].height);
                for (int n = 0; n <= xnums; ++n) {
                	Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width + n * 10, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                	Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[112][0].width - 5 + n * 10, 2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - (Sprite.frames[112][1].height));
                }
                for (int n = 0; n <= ynums; ++n) {
                	Sprite.frames[113][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height, 2 * (screenHeight >> 3) + Sprite.frames[113][0].height + Sprite.frames[112][0].height + n * 10);
                	Sprite.frames[113][1].draw(g, (screenWidth >> 1), 2 * (screenHeight >> 3) + Sprite.frames[111][0].height + n * 10);
                }
        	// lockedNoticeShown is cleared on every frame with cursor 0, so the one-line panel further
        	// down can only show while cursor is non-zero.
        	if (this.cursor == 0) {
        		this.lockedNoticeShown = false;
        	}
        	String storyIntro = "\u9009\u62e9\u6bd2\u86c7\u5c0f\u961f\u7cbe\u82f1\uff0c\u5b8c\u6210\u4e9a\u9a6c\u900a\u4e1b\u6797\u7684\u63a2\u67e5\u4efb\u52a1\u3002\u7262\u8bb0\u6bd2\u86c7\u7684\u5b97\u65e8\u548c\u8363\u8000\uff1a\u4efb\u52a1\u6ca1\u6709\u5931\u8d25\uff01    ";
        	String trainingIntro = "\u9009\u62e9\u6bd2\u86c7\u5c0f\u961f\u6210\u5458\uff0c\u5229\u7528\u5168\u606f\u6a21\u62df\u6280\u672f\uff0c\u5b8c\u6210\u6bd2\u86c7\u5c0f\u961f\u5b9e\u6218\u6a21\u62df\u8bad\u7ec3\u3002    ";
        	this.currentFont = propFont;
        	int textX = (screenWidth >> 1) + 15;
        	int textY = ((screenHeight >> 1) - 60) + 25;
        	// Auto-scroll: storyScrollFrames counts frames on this row, and every third frame advances
        	// storyScroll. Past (lines - 1) * 16 steps storyScroll wraps to 0. The offset is storyScroll *
        	// (fontHeight / 8) px, e.g. 2 px per step with a 16 px font. Moving to this row resets
        	// the other row's counters, so each text restarts at the top.
        	if (this.cursor == 0) {
                	// Cursor on the story entry: highlight it and scroll its text.
                	buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, screenHeight >> 2);
                	this.storyScrollFrames++;
                	this.trainingScrollFrames = 0;
                	this.trainingScroll = 0;
                	int length = wrapText(storyIntro, 70, propFont, '\n').length;
                	if (this.storyScrollFrames % 3 == 1) {
                		if (this.storyScroll <= (length - 1) << 4) {
                        	this.storyScroll++;
                    } else {
                        	this.storyScroll = 0;
                    }
                }
                drawScrollText(g, textX, textY, 70, 105, this.storyScroll * (propFont.getHeight() >> 3), wrapText(storyIntro, 70, propFont, '\n'));
        } else {
        		buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (screenHeight >> 2) + (screenHeight >> 2) + 15);
                // Same auto-scroll for the second row, driven by trainingScrollFrames and trainingScroll, with a
                // limit of lines * 16 steps.
                this.trainingScrollFrames++;
                this.storyScrollFrames = 0;
                this.storyScroll = 0;
                int length = wrapText(trainingIntro, 70, propFont, '\n').length;
                if (this.trainingScrollFrames % 3 == 1) {
                	if (this.trainingScroll <= length << 4) {
                        this.trainingScroll++;
                    } else {
                        this.trainingScroll = 0;
                    }
                }
                drawScrollText(g, textX, textY, 70, 105, this.trainingScroll * (propFont.getHeight() >> 3), wrapText(trainingIntro, 70, propFont, '\n'));
            }
            // The plain button goes only under the row that is not highlighted, so it does not
            // cover the highlight at the same position.
            if (this.cursor != 0) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, screenHeight >> 2);
            }
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - Sprite.frames[2][0].width, (screenHeight >> 2) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1), (screenHeight >> 2) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2);
            if (this.cursor == 0) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (screenHeight >> 1) + 15);
            }
            Sprite.frames[2][1].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - Sprite.frames[2][0].width, (screenHeight >> 1) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2 + 15);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1), (screenHeight >> 1) + (buttonXk0.height >> 1) - Sprite.frames[2][0].height / 2 + 15);
            // Clip widened 30 px below the screen before the title image.
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            g.translate(0, 22);
            buttonMsxz.draw(g, (screenWidth >> 1) - buttonMsxz.width / 2, (screenHeight - buttonMsxz.height) - 10);
            if (!firstRun || lockedNoticeShown) {
                int color = g.getColor();
                g.setColor(16777215);
                g.setFont(font);
                // width of a wide CJK glyph, used to size the panel
                int charWidth = font.charWidth('\u4e2d');
                // Warning panels sit under the second entry.
                int boxY = (screenHeight >> 2) + (screenHeight >> 2) + 15 + buttonXk1.height + 5;
                String eraseWarning = "Tr\u00f2 ch\u01a1i m\u1edbi x\u00f3a b\u1ecf l\u01b0u tr\u1eef c\u0169";
                String continueQuestion = "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i\uff1f";
                String lockedNotice = "\u8bf7\u5148\u6fc0\u6d3b\u5267\u60c5\u6a21\u5f0f\uff01    ";
                // A two-line panel shows when not firstRun, a one-line panel when lockedNoticeShown. Both
                // use boxY, so when both hold the second covers the first.
                if (!firstRun) {
                	g.setClip((screenWidth - eraseWarning.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - eraseWarning.length() * charWidth - 2)), 5 + 2 * font.getHeight());
                	UiPanel.drawPanel(g, alphaMask, (screenWidth - eraseWarning.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - eraseWarning.length() * charWidth - 2)), 5 + 2 * font.getHeight());
                	g.drawString(eraseWarning, screenWidth >> 1, boxY + 2, Graphics.TOP | Graphics.HCENTER);
                	g.drawString(continueQuestion, screenWidth >> 1, boxY + font.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (lockedNoticeShown) {
                	g.setClip((screenWidth - lockedNotice.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - lockedNotice.length() * charWidth - 2)), 5 + 1 * font.getHeight());
                	UiPanel.drawPanel(g, alphaMask, (screenWidth - lockedNotice.length() * charWidth - 2) >> 1, boxY, screenWidth - ((screenWidth - lockedNotice.length() * charWidth - 2)), 5 + 1 * font.getHeight());
                	g.drawString(lockedNotice, screenWidth >> 1, boxY + 2, Graphics.TOP | Graphics.HCENTER);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(color);
            }
            break;
      case 2:
        	// Menu 2: title image, guide lines under the selected group, three group buttons, then
        	// the group or cell detail.
        	g.setColor(851712);
        	buttonXzgq.draw(g,  (screenWidth >> 1) -  (buttonXzjs.width >> 1),  screenHeight - ((buttonXzjs.height >> 2) * 5));
        	for (int i = 0; i < 4; ++i) {
                	g.drawLine((screenWidth >> 2),  5 + 20 * i + ((3 + this.outerRow) * (Sprite.frames[119][1].height >> 1)) + this.outerRow * (buttonXk0.height),  (3 * (screenWidth >> 2)),  5 + 20 * i +  ((3 + this.outerRow) * (Sprite.frames[119][1].height >> 1)) + this.outerRow * (buttonXk0.height));
        	}
            for (int i = 0; i < 3; ++i) {
                	buttonXk0.draw(g,  (screenWidth >> 1) - (buttonXk0.width),  (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
            }

        // With gridMode false, outerRow picks the row and its four entries are all unmarked. With
        // gridMode true, gridRow picks the row and gridColumn marks one of its four entries.
        if (!this.gridMode) {
            for (int i = 0; i < 3; ++i) {
                if (i == this.outerRow) {
                    buttonXk1.draw(g, (screenWidth >> 1) - (buttonXk0.width), (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                    for (int p = 0; p < 3; ++p) {
                    	Sprite.frames[19][4].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    	Sprite.frames[19][p + this.gridPage].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) -  (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    	Sprite.frames[19][5].draw(g,  (screenWidth >> 1) -  (buttonXk0.width >> 1) + (Sprite.frames[19][4].width >> 1),  p * (buttonXk0.height) +  (3 + p) * (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1));
                    }
                    for (int p = 0; p < 4; ++p) {
                    Sprite.frames[116][0].draw(g,  (screenWidth >> 1) + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g,  (screenWidth >> 1) + Sprite.frames[117][1].width + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    // + binds tighter than <<, so the index is p + (gridPage + outerRow) * 4, i.e.
                    // four texts per group. Example: gridPage 1 and outerRow 2 read
                    // storyTexts[12..15]. The array needs 4 * (gridPage + outerRow + 1) entries.
                    g.drawString(storyTexts[p + 0 +  (this.gridPage + this.outerRow << 2)],  (screenWidth >> 1) + 20,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height), 0);
                    // The page arrow points down on page 0 and up on page 1.
                    if (this.gridPage == 0) {
                    	Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * (Sprite.frames[119][1].height));
                    } else {
                    	Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                    }
                    }
                }
            }
        } else {
            for (int i = 0; i < 4; ++i) {
                if (i == this.gridRow) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                    for (int p = 0; p < 3; ++p) {
                    Sprite.frames[19][4].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    Sprite.frames[19][p + this.gridPage].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    Sprite.frames[19][5].draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) + (Sprite.frames[19][4].width >> 1), p * (buttonXk0.height) + (3 + p) * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    }
                }
                if (i == this.gridColumn) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.gridRow) * (Sprite.frames[119][1].height >> 1) + this.gridRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.gridRow) * (Sprite.frames[119][1].height >> 1) + this.gridRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.gridRow) * (Sprite.frames[119][1].height >> 1) + this.gridRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.gridRow) * (Sprite.frames[119][1].height >> 1) + this.gridRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                }
                // Same grouping as the other branch, keyed by gridRow: i + (gridPage + gridRow) *
                // 4.
                g.drawString(storyTexts[i + 0 + (this.gridPage + this.gridRow << 2)], (screenWidth >> 1) + 20, (3 + this.gridRow) * (Sprite.frames[119][1].height >> 1) + this.gridRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height), 0);
            }
        }

        	break;
      case 3:
        // Menu 3: header frames, badge, rule, and three entries with the highlight at cursor.
        g.setColor(851712);
        Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
        Sprite.frames[10][1].draw(g, (screenWidth >> 1), Sprite.frames[10][0].height >> 1);
        badgeSprite.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
        g.drawLine(screenWidth >> 3, 3 * (buttonPhb.height) + 10, 7 * (screenWidth >> 3), 10 + 3 * (buttonPhb.height));
        String deathmatchName = "Death Match";
        String flagName = "\u0110\u1ea5u \u0111o\u1ea1t c\u1edd";
        String resourceName = "Ngu\u1ed3n sinh l\u1ef1c";

        for (int i = 0; i < 3; ++i) {
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, 30 + (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            Sprite.frames[116][1].draw(g, (screenWidth >> 1), 30 + (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            // Highlight y is 30 + a quarter screen + 2 * cursor * frame height, matching the entry
            // rows.
            Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, 30 + (screenHeight >> 2) + (this.cursor << 1) * (Sprite.frames[116][0].height));
            Sprite.frames[117][1].draw(g, (screenWidth >> 1), 30 + (screenHeight >> 2) + (this.cursor << 1) * (Sprite.frames[116][0].height));
        }

        g.drawString(deathmatchName, screenWidth >> 1, (screenHeight >> 2) + 30, Graphics.TOP | Graphics.HCENTER);
        g.drawString(flagName, screenWidth >> 1, (screenHeight >> 2) + 30 + 2 * (Sprite.frames[116][0].height), Graphics.TOP | Graphics.HCENTER);
        g.drawString(resourceName, screenWidth >> 1, (screenHeight >> 2) + 30 + 4 * (Sprite.frames[116][0].height), Graphics.TOP | Graphics.HCENTER);
        break;
      case 10:
          // Menu 10: title, two row buttons, then per row the stats of the highlighted row, the
          // scroll arrows and a portrait.
          buttonXzjs.draw(g, (screenWidth >> 1) - (buttonXzjs.width >> 1), screenHeight - ((buttonXzjs.height >> 2) * 5));
          buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 3 * (Sprite.frames[119][1].height >> 1));
          buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height);
        // Two rows per page. Row i shows characterStats[i + characterScroll], which has three texts,
        // and portrait frames[i + 12 + characterScroll]; both must reach index characterScroll + 1 from
        // their base.
        for (int i = 0; i < 2; ++i) {
            if (i == this.cursor) {
                buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                for (int p = 0; p < 2; p++) {
                	Sprite.frames[11][0].draw(g, ((1 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1));
                	Sprite.frames[11][1].draw(g, ((1 + p) << 1) + (screenWidth >> 1) + (p * 2 + 1) * Sprite.frames[11][0].width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1));
                	Sprite.frames[11][0].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + (2 * p - 1) * Sprite.frames[11][0].width, ((1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                	Sprite.frames[11][1].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, ((1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                	Sprite.frames[11][0].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + (2 * p - 1) * Sprite.frames[11][0].width, (-(1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                	Sprite.frames[11][1].draw(g, ((4 + p) << 1) + (screenWidth >> 1) + p * 2 * Sprite.frames[11][0].width, (-(1 + p) << 1) + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                }
                g.drawString("T\u00ean", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width, 6 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                g.drawString("Th\u1ec3 l\u1ef1c", 14 + (screenWidth >> 1), 8 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1), 0);
                g.drawString("T\u1ed1c \u0111\u1ed9", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width, 10 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                g.setColor(851712);
                g.drawString(this.characterStats[i + this.characterScroll][0], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width, 4 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                g.drawString(this.characterStats[i + this.characterScroll][1], 16 + (screenWidth >> 1) + 2 * Sprite.frames[11][0].width, 8 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1), 0);
                g.drawString(this.characterStats[i + this.characterScroll][2], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width, 12 + (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) + (buttonXk1.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
            }
            // && binds tighter than ||. The upper arrow shows whenever cursor is 1, and on cursor
            // 0 only when characterScroll is non-zero.
            if ((this.characterScroll != 0) && this.cursor == 0 || this.cursor == 1) {
                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
            }
            // Page limit is 3 by default. storyMode wins and cuts it to 1; otherwise
            // computerSlot raises it to 4.
            int maxpage = 3;
            if (storyMode) {
                maxpage = 1;
            } else if (this.computerSlot) {
                maxpage = 4;
            }

            // Same precedence. The lower arrow shows whenever cursor is 0, and on cursor 1 only
            // while characterScroll is below maxpage.
            if (this.characterScroll < maxpage && this.cursor == 1 || this.cursor == 0) {
                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * (Sprite.frames[119][1].height));
            }

            Sprite portraitFrame;
            (portraitFrame = Sprite.frames[i + 12 + this.characterScroll][0]).draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (portraitFrame.width >> 1), (4 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
            // A plain button and a fixed text cover the second row when cursor is 1 on page 4, or
            // whenever noneChosen is set.
            if (this.cursor == 1 && this.characterScroll == 4 || this.noneChosen) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height));
                String s1 = "Kh\u00f4ng ch\u1ecdn vai tr\u00f2";
                g.drawString(s1, (screenWidth >> 1) - (buttonXk0.width >> 1), 4 * (Sprite.frames[119][1].height >> 1) + 3 * (buttonXk0.height >> 1) - 5, Graphics.TOP | Graphics.HCENTER);
            }
        }

        break;
      case 11:
          if (this.pageIndex == 2) {
              // Loaded on the first paint of page 2. helpImage0 doubles as the loaded flag,
              // so a failure on the first image is retried on the next paint.
              if (this.helpImage0 == null) {
                  try {
                  	this.helpImage0 = Image.createImage("/help0.png");
                  	this.helpImage1 = Image.createImage("/help1.png");
                  } catch (IOException ex) {
                  	ex.printStackTrace();
                  }
              }

              g.drawImage(this.helpImage0, 30, 60, 0);
              g.drawImage(this.helpImage1, 30, 65 + this.helpImage0.getHeight(), 0);
          }

          break;
      case 17:
          // Menu 17: two entries, story and mini, with the highlight at cursor.
          g.setColor(851712);
          buttonPhb.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), (screenHeight - buttonPhb.height) - 10);
          Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2));
          Sprite.frames[116][1].draw(g, (screenWidth >> 1), (screenHeight >> 2));
          Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height));
          Sprite.frames[116][1].draw(g, (screenWidth >> 1), (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height));
        for (int i = 0; i < 2; ++i) {
            if (i == this.cursor) {
                Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
                Sprite.frames[117][1].draw(g, (screenWidth >> 1), (screenHeight >> 2) + (i << 1) * (Sprite.frames[116][0].height));
            }
        }

        g.setFont(font);
        g.drawString("N\u1ed9i dung ch\u1ebf \u0111\u1ed9", screenWidth >> 1, screenHeight >> 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Ch\u1ebf \u0111\u1ed9 mini", screenWidth >> 1, (screenHeight >> 2) + 2 * (Sprite.frames[116][0].height), Graphics.TOP | Graphics.HCENTER);
          break;
      case 18:
          // Menu 18 header; the emblem shows which table is listed.
          g.setColor(851712);
          Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
          Sprite.frames[10][1].draw(g, (screenWidth >> 1), Sprite.frames[10][0].height >> 1);
          g.drawLine(screenWidth >> 3, 3 * (buttonPhb.height), 7 * (screenWidth >> 3), 3 * (buttonPhb.height));
          if (this.showStoryScores) {
        	  altEmblem.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
          } else {
        	  buttonZm.draw(g, (screenWidth >> 1) - (buttonPhb.width / 2), Sprite.frames[10][0].height - (buttonPhb.height / 2));
          }
          break;
      default:
          break;
      case 20:
          drawMenu(g);
          break;
      case 32:
          // Menu 32 draws 10 px higher; undone after the panel.
          g.translate(0, -10);
          if (atTitle) {
              g.setColor(851712);
              // Only compared with 5 below: altScreen.enabled picks logoImage, otherwise
              // images[5] at a shifted x. altScreen must be set.
              int weaponCount = (altScreen.enabled) ? 5 : 6;
              int arrowW = weaponHighlight.width;
              g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 4, 10, (screenHeight >> 1) - 20, Graphics.LEFT | Graphics.VCENTER);
              g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 5, screenWidth - 10, (screenHeight >> 1) - 20, 0 | 8 | 2);
            // arrowCell picks one cell of a 2 x 2 grid of arrowW-square cells meeting at
            // (Display.width / 2, screenHeight / 2 - 22): 0 top left, 1 top right, 2 bottom left,
            // 3 bottom right. Other values draw no arrow.
            if (this.arrowCell == 0) {
                weaponHighlight.draw(g, (Display.width >> 1) - arrowW, (screenHeight >> 1) - arrowW - 22);
            } else if (this.arrowCell == 1) {
                weaponHighlight.draw(g, (Display.width >> 1), (screenHeight >> 1) - arrowW - 22);
            } else if (this.arrowCell == 2) {
                weaponHighlight.draw(g, (Display.width >> 1) - arrowW, (screenHeight >> 1) - 22);
            } else if (this.arrowCell == 3) {
                weaponHighlight.draw(g, (Display.width >> 1), (screenHeight >> 1) - 22);
            }
              cornerSprite.draw(g, ((Display.width >> 1) - weaponHighlight.width) + 2, (screenHeight >> 1) - weaponHighlight.width - 20);
              cornerSprite.draw(g, (Display.width >> 1) + 2, (screenHeight >> 1) - weaponHighlight.width - 20);
            // weaponSlot 3 and 4 get corners on the top row only, matching the two images drawn for
            // them below.
            if (this.weaponSlot != 3 && this.weaponSlot != 4) {
                cornerSprite.draw(g, ((Display.width >> 1) - weaponHighlight.width) + 2, (screenHeight >> 1) - 20);
                cornerSprite.draw(g, (Display.width >> 1) + 2, (screenHeight >> 1) - 20);
            }

            // Images are clipped to the two-cell-wide column.
            g.setClip((Display.width >> 1) - weaponHighlight.width, 0, 2 * (weaponHighlight.width), screenHeight);
            // Slots 0 to 2 and 5 show the four-image page, slots 3 and 4 the two-image page.
            switch(this.weaponSlot) {
            case 0:
            case 1:
            case 2:
                if (weaponCount == 5) {
                    g.drawImage(logoImage, (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                } else {
                    g.drawImage(this.images[5], (Display.width >> 1) + 15 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                }

                g.drawImage(this.images[0], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[1], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5, 0);
                g.drawImage(this.images[2], (Display.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                break;
            case 3:
            case 4:
                g.drawImage(this.images[3], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[4], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                break;
            case 5:
                g.drawImage(this.images[5], (Display.width >> 1) + 15 - arrowW, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[0], (Display.width >> 1) + 7, (screenHeight >> 1) - 5 - arrowW, 0);
                g.drawImage(this.images[1], (Display.width >> 1) + 7 - arrowW, (screenHeight >> 1) - 5, 0);
                g.drawImage(this.images[2], (Display.width >> 1) + 7, (screenHeight >> 1) - 5, 0);
                break;
            default:
                break;
            }

          g.setClip(0, 0, screenWidth, screenHeight);
          g.setFont(font);
          // weaponDescriptions needs an entry for every weaponSlot value. The text is wrapped 25 px
          // narrower than the display and boxed in a panel inset 10 px, 5 px plus one font height
          // per line tall.
          String[] weaponLines = wrapText(weaponDescriptions[this.weaponSlot], Display.width - 25, font, '\n');
          // Panel 10 px in from each side, starting 58 px below centre.
          UiPanel.drawPanel(g, alphaMask, 10, (screenHeight >> 1) + 58, screenWidth - 20, 5 + (weaponLines.length * font.getHeight()));
    	  for (int p = 0; p < weaponLines.length; p++) {
    		  g.drawString(weaponLines[p], screenWidth >> 1, (screenHeight >> 1) + 60 + p * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    	  }

      }

          g.translate(0, 10);
          break;
      case 34:
          // Menu 34: title, clip, optional page scroll, row lines, three row buttons, chosen
          // markers and texts, then the highlight or the open row.
          g.setColor(851712);
          buttonYxsz.draw(g,  (screenWidth >> 1) -  (buttonYxsz.width >> 1),  screenHeight - ((buttonYxsz.height >> 2) * 5));
          // Clip rows to y 18 to 206.
          g.setClip(0, 18, screenWidth, 188);
        // scroll the list up while one of the lower rows is active
        switch(this.optionIndex) {
        // Row 1 falls through to row 2's scroll only while allowInput is set.
        case 1:
            if (!this.allowInput) {
                break;
            }
        case 2:
            g.translate(0, -(Sprite.frames[119][1].height >> 1) - buttonXk0.height - 10);
          break;
        default:
          break;
        }
        for (int i = 0; i < 4; ++i) {
                g.drawLine((screenWidth >> 2), 5 + 20 * i + ((3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1)) + this.optionIndex * (buttonXk0.height + (10)), 3 * (screenWidth >> 2),  5 + 20 * i + ((3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1)) + this.optionIndex * (buttonXk0.height + (10)));
        }

        for (int i = 0; i < 3; ++i) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + (10)));
        }

               // Markers at each row's chosen entry, four entries per row spaced one frame-117
               // height plus 4.
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.targetValue << 2) + this.targetValue * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.targetValue << 2) + this.targetValue * (Sprite.frames[117][0].height));
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.timeLimitValue << 2) + this.timeLimitValue * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.timeLimitValue << 2) + this.timeLimitValue * (Sprite.frames[117][0].height));
               Sprite.frames[118][0].draw(g, screenWidth >> 1, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.mapValue << 2) + this.mapValue * (Sprite.frames[117][0].height));
               Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.mapValue << 2) + this.mapValue * (Sprite.frames[117][0].height));
               // Row 0 texts come from choiceTable[battleRule] through Localizer.get; rows 1 and 2
               // come from optionLabels.
               g.drawString(Localizer.get(choiceTable[battleRule][this.targetValue]), (screenWidth >> 1) + 20, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.targetValue << 2) + this.targetValue * (Sprite.frames[117][0].height), 0);
               g.drawString(optionLabels[1][this.timeLimitValue], (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.timeLimitValue << 2) + this.timeLimitValue * (Sprite.frames[117][0].height), 0);
               g.drawString(optionLabels[2][this.mapValue], (screenWidth >> 1) + 20, 5 * (Sprite.frames[119][1].height >> 1) + 2 * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (this.mapValue << 2) + this.mapValue * (Sprite.frames[117][0].height), 0);
        // While no option is edited, the row at optionIndex expands into its four entries.
        if (!this.editingOption) {
            for (int i = 0; i < 3; ++i) {
                if (i == this.optionIndex) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + (10)));
                    for (int p = 0; p < 4; ++p) {
                    	Sprite.frames[116][0].draw(g,  (screenWidth >> 1) + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    	Sprite.frames[116][1].draw(g,  (screenWidth >> 1) + Sprite.frames[117][1].width + 10,  (3 + i) * (Sprite.frames[119][1].height >> 1) +  i * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height));
                    if (this.optionIndex == 0) {
                        for(int q = 0; q < 4; ++q) {
                        	g.drawString(Localizer.get(choiceTable[battleRule][q]),  (screenWidth >> 1) + 20,  3 * (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) +  (q << 2) +  q * (Sprite.frames[117][0].height), 0);
                        }
                    } else {
                        g.drawString(optionLabels[this.optionIndex][p],  (screenWidth >> 1) + 20,  (3 + this.optionIndex) * (Sprite.frames[119][1].height >> 1) +  this.optionIndex * (buttonXk0.height + (10)) -  (Sprite.frames[117][0].height >> 1) +  (p << 2) +  p * (Sprite.frames[117][0].height), 0);
                    }
                    }
                }
            }

        } else {
            // While an option is edited, editedRow, 0 to 3, picks the highlighted row, and optionValue picks
            // the marked entry.
            for (int i = 0; i < 4; i++) {
                if (i == this.editedRow) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height + 10));
                }
                if (i == this.optionValue) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.editedRow) * (Sprite.frames[119][1].height >> 1) + this.editedRow * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (i << 2) + (i) * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.editedRow) * (Sprite.frames[119][1].height >> 1) + this.editedRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + (i) * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.editedRow) * (Sprite.frames[119][1].height >> 1) + this.editedRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.editedRow) * (Sprite.frames[119][1].height >> 1) + this.editedRow * (buttonXk0.height + 10) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height));
                }

                if (this.optionIndex == 0) {
                    for(int p = 0; p < 4; ++p) {
                    	g.drawString(Localizer.get(choiceTable[battleRule][p]), (screenWidth >> 1) + 20, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (p << 2) + p * (Sprite.frames[117][0].height), 0);
                    }
                } else {
                    g.drawString(optionLabels[this.optionIndex][i], (screenWidth >> 1) + 20, (3 + this.editedRow) * (Sprite.frames[119][1].height >> 1) + this.editedRow * (buttonXk0.height + (10)) - (Sprite.frames[117][0].height >> 1) + (i << 2) + i * (Sprite.frames[117][0].height), 0);
                }
                
            }
        }

        buttonZsltj.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZsltj.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZsjsz.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZsjsz.width >> 1), (buttonXk0.height + (10)) + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZxzdt.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZxzdt.width >> 1), 2 * (buttonXk0.height + (10)) + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        // Undoes the scroll above by the same amount.
        switch(this.optionIndex) {
        case 1:
            if (!this.allowInput) {
                break;
            }
        case 2:
            g.translate(0,  (Sprite.frames[119][1].height >> 1) + (buttonXk0.height + (10)));
          break;
        default:
          break;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        // The lower arrow shows except on the last row and the upper one except on the first.
        // Neither shows while an option is edited.
        if ((this.optionIndex != 2) && !editingOption) {
                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5 + 20, screenHeight + 15 - 2 * (Sprite.frames[119][1].height));
        }

        if ((this.optionIndex != 0) && !editingOption) {
                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5 + 20, 5);
        }

          break;
         
      case 35:
          // Menu 35: title, start control frames that jiggle with blinkPhase, two rows with their
          // chosen markers and labels, then the highlight or sub-list, and the slider.
          g.setColor(851712);
          buttonYxsz.draw(g,  (screenWidth >> 1) -  (buttonYxsz.width >> 1),  screenHeight - ((buttonYxsz.height >> 2) * 5));
          g.translate(0, -20);
          Sprite.frames[115][0].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) - 10 + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[115][1].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[120][0].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) - 30 - blinkPhase + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
          Sprite.frames[120][1].draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + (2 * (Sprite.frames[114][1].width)) - 12 + blinkPhase + 20, 2 * buttonXk0.height + 5 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1) - 9 - 20);
        for (int i = 0; i < 2; ++i) {
            // Separator lines only while row is not 2.
            if (this.row != 2) {
                g.drawLine((screenWidth >> 2), 5 + 20 * (i + 1) + ((3 + this.row) * (Sprite.frames[119][1].height >> 1)) + this.row * (buttonXk0.height),  (3 * (screenWidth >> 2)),  5 + 20 * (i + 1) + ((3 + this.row) * (Sprite.frames[119][1].height >> 1)) + this.row * (buttonXk0.height));
            }
        }
        for (int i = 0; i < 2; ++i) {
                buttonXk0.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
        }
            // Markers are one entry down from each row's top, at chosenTeam + 1 and chosenMember +
            // 1.
            Sprite.frames[118][0].draw(g, screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.chosenTeam + 1 << 2) + (this.chosenTeam + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (this.chosenTeam + 1 << 2) + (this.chosenTeam + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][0].draw(g, screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + (this.chosenMember + 1 << 2) + (this.chosenMember + 1) * (Sprite.frames[117][0].height));
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + buttonXk0.height - (Sprite.frames[117][0].height >> 1) + (this.chosenMember + 1 << 2) + (this.chosenMember + 1) * (Sprite.frames[117][0].height));
            // chosenTeam 0 or 1 picks one of two team labels and one pair of slots, 0 and 1
            // or 2 and 3.
            g.drawString(this.chosenTeam == 0 ? "\u0110\u1ed9i xanh" : "\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) -  (15), 3 * (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) +  ((this.chosenTeam == 0 ? 1 : 2) << 2) +  (this.chosenTeam == 0 ? 1 : 2) * (Sprite.frames[117][0].height), 0);
        g.drawString(describeSlot(this.chosenTeam == 0 ? 0 : 2, false) + (this.chosenTeam == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
        // Reads slotSetup[2] or slotSetup[6], i.e. slot k << 1 for k = 1 or 3. A -1 there
        // shows the fixed label instead of describeSlot for that slot.
        g.drawString(slotSetup[this.chosenTeam == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeSlot(this.chosenTeam == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
        if (!this.subListOpen) {
            for (int i = 0; i < 3; ++i) {
                // row 0 or 1 highlights a row. Any larger value lights the slider frames
                // instead, once per pass.
                if (this.row <= 1) {
                    if (i == this.row) {
                        buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                        for (int p = 0; p < 2; p++) {
                        	Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (p + 1 << 2) + (p + 1) * (Sprite.frames[117][0].height));
                        	Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (p + 1 << 2) + (p + 1) * (Sprite.frames[117][0].height));
                            if (this.row == 0) {
                            	g.drawString("\u0110\u1ed9i xanh",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                            	g.drawString("\u0110\u1ed9i \u0111\u1ecf",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 8 + (2 * Sprite.frames[117][0].height), 0);
                            } else {
                            	g.drawString(describeSlot(this.chosenTeam == 0 ? 0 : 2, false) + (this.chosenTeam == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                                g.drawString(slotSetup[this.chosenTeam == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeSlot(this.chosenTeam == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
                            }
                        }
                    }
                } else {
                    Sprite.frames[114][0].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
                    Sprite.frames[114][1].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
                }
            }

        } else {
            // While a sub-list is open, openedRow picks the row and subChoice the marked entry.
            for (int i = 0; i < 2; ++i) {
                if (i == this.openedRow) {
                    buttonXk1.draw(g, (screenWidth >> 1) - buttonXk0.width, (3 + i) * (Sprite.frames[119][1].height >> 1) + i * (buttonXk0.height));
                }
                if (i == this.subChoice) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10, (3 + this.openedRow) * (Sprite.frames[119][1].height >> 1) + this.openedRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.openedRow) * (Sprite.frames[119][1].height >> 1) + this.openedRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10, (3 + this.openedRow) * (Sprite.frames[119][1].height >> 1) + this.openedRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + this.openedRow) * (Sprite.frames[119][1].height >> 1) + this.openedRow * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + (i + 1 << 2) + (i + 1) * (Sprite.frames[117][0].height));
                }
                if (this.row == 0) {
                	g.drawString("\u0110\u1ed9i xanh",  (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                	g.drawString("\u0110\u1ed9i \u0111\u1ecf", (5 *  (screenWidth >> 3)) -  (15),  3 *  (Sprite.frames[119][1].height >> 1) -  (Sprite.frames[117][0].height >> 1) + 8 + (2 * Sprite.frames[117][0].height), 0);
                } else {
                	g.drawString(describeSlot(this.chosenTeam == 0 ? 0 : 2, false) + (this.chosenTeam == 0 ? "(Ng\u01b0\u1eddi ch\u01a1i)" : "(m\u00e1y)"), (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 4 + (Sprite.frames[117][0].height), 0);
                    g.drawString(slotSetup[this.chosenTeam == 0 ? 1 << 1 : 3 << 1] == -1 ? "Kh\u00f4ng" : describeSlot(this.chosenTeam == 0 ? 1 : 3, false) + "(m\u00e1y)", (screenWidth >> 1) + 20, 4 * (Sprite.frames[119][1].height >> 1) + 1 * (buttonXk0.height) - (Sprite.frames[117][0].height >> 1) + 8 + 2 * (Sprite.frames[117][0].height), 0);
                }
            }

            Sprite.frames[114][0].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);
            Sprite.frames[114][1].draw(g,  ((screenWidth >> 1) - (buttonXk0.width >> 1)) +  (sliderSprite.width >> 1) + Sprite.frames[114][1].width - 10 + 20,  2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 9 - 20);

        }
        buttonZxzzy.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZxzzy.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        buttonZdwsz.draw(g, (screenWidth >> 1) - (buttonXk0.width >> 1) - (buttonZdwsz.width >> 1), (buttonXk0.height) + 4 * (Sprite.frames[119][1].height >> 1) + (buttonXk0.height >> 1) - (Sprite.frames[19][4].height >> 1));
        sliderSprite.draw(g, ((screenWidth >> 1) - (buttonXk0.width >> 1)) + (sliderSprite.width >> 1) + 20, 2 * buttonXk0.height + 5 *  (Sprite.frames[119][1].height >> 1) +  (buttonXk0.height >> 1) -  (Sprite.frames[19][4].height >> 1) - 20);
        // Undoes the 20 px lift.
        g.translate(0, 20);
        break;
      case 36:
        {
          g.setColor(851712);
          // Page counter: introPage + 1 over introPageCount.
          g.drawString("Gi\u1edbi thi\u1ec7u<" + (this.introPage + 1) + "/" + this.introPageCount + ">", screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
          g.drawLine(screenWidth >> 3, 32, 7 * (screenWidth >> 3), 32);
          this.currentFont = font;
          g.setFont(this.currentFont);
          // Java evaluates this left to right as ((introPage * 145) / fontHeight) * fontHeight,
          // so each page scrolls by a whole number of lines that fit in 145 px. With a 16 px font,
          // 145 / 16 = 9 lines, so page 1 scrolls 144 px and textTop = 50 - 144 + 5 = -89.
          int textTop = 50 - this.introPage * 145 / font.getHeight() * font.getHeight() + 5;
          int blockSize = 72 / font.getHeight() * font.getHeight();
          g.setClip(57, 50, 200, (145 / font.getHeight() + 1) * font.getHeight());
          if (this.introMode == 0) {
              int length = wrapText(this.deathmatchHint, 200, font, '\n').length;
              drawTextLines(g, 57, textTop, blockSize, blockSize, wrapText(this.deathmatchHint, 200, font, '\n'));
              // Legend items are placed from textTop + blockSize + lines * propFont height - 70,
              // so they scroll with the text.
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 5);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 15);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * propFont.getHeight() - 70 + 7);
              Sprite.frames[0][4].draw(g, 94, textTop + blockSize + length * propFont.getHeight() - 70 + 7);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * propFont.getHeight() - 70 + 17);
              Sprite.frames[0][2].draw(g, 94, textTop + blockSize + length * propFont.getHeight() - 70 + 17);
              g.drawString("Gi\u1ebft", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 5, 0);
              // Each branch restores the full clip. With introMode outside 0 to 2, the text clip
              // stays on until the reset after the frame below.
              g.setClip(0, 0, screenWidth, screenHeight);
          } else if (this.introMode == 1) {
              int length = wrapText(this.captureHint, 200, font, '\n').length;
              drawTextLines(g, 57, textTop, blockSize, blockSize, wrapText(this.captureHint, 200, font, '\n'));
              Sprite.frames[36][0].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 5);
              Sprite.frames[36][1].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 45);
              g.drawString("C\u1edd \u0111\u1ecf", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 20, 0);
              g.drawString("\u84dd\u65b9\u65d7\u5e1c", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 60, 0);
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 85);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 95);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * propFont.getHeight() - 70 + 87);
              Sprite.frames[0][4].draw(g, 94, textTop + blockSize + length * propFont.getHeight() - 70 + 87);
              Sprite.frames[0][0].draw(g, 88, textTop + blockSize + length * propFont.getHeight() - 70 + 97);
              Sprite.frames[0][2].draw(g, 94, textTop + blockSize + length * propFont.getHeight() - 70 + 97);
              g.drawString("S\u1ed1 c\u1edd", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 90, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
          } else if (this.introMode == 2) {
              int length = wrapText(this.resourceHint, 200, font, '\n').length;
              drawTextLines(g, 57, textTop, blockSize, blockSize, wrapText(this.resourceHint, 200, font, '\n'));
              Sprite.frames[56][1].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 5);
              Sprite.frames[56][2].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 25);
              Sprite.frames[56][3].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 45);
              g.drawString("\u672a\u5360\u8d44\u6e90", 109, textTop + blockSize + length * propFont.getHeight() - 70, 0);
              g.drawString("Ngu\u1ed3n l\u1ef1c b\u00ean \u0111\u1ecf", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 20, 0);
              g.drawString("\u84dd\u65b9\u8d44\u6e90", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 40, 0);
              Sprite.frames[70][0].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 65);
              Sprite.frames[70][1].draw(g, 57, textTop + blockSize + length * propFont.getHeight() - 70 + 75);
              Sprite.frames[0][2].draw(g, 78, textTop + blockSize + length * propFont.getHeight() - 70 + 67);
              Sprite.frames[0][3].draw(g, 84, textTop + blockSize + length * propFont.getHeight() - 70 + 67);
              Sprite.frames[0][7].draw(g, 90, textTop + blockSize + length * propFont.getHeight() - 70 + 67);
              Sprite.frames[0][5].draw(g, 96, textTop + blockSize + length * propFont.getHeight() - 70 + 67);
              Sprite.frames[0][3].draw(g, 78, textTop + blockSize + length * propFont.getHeight() - 70 + 77);
              Sprite.frames[0][0].draw(g, 84, textTop + blockSize + length * propFont.getHeight() - 70 + 77);
              Sprite.frames[0][2].draw(g, 90, textTop + blockSize + length * propFont.getHeight() - 70 + 77);
              Sprite.frames[0][5].draw(g, 96, textTop + blockSize + length * propFont.getHeight() - 70 + 77);
              g.drawString("\u8d44\u6e90\u6570\u91cf", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 70, 0);
              Sprite.frames[29][0].draw(g, 67, textTop + blockSize + length * propFont.getHeight() - 70 + 105);
              Sprite.frames[29][1].draw(g, 73, textTop + blockSize + length * propFont.getHeight() - 70 + 105);
              Sprite.frames[29][2].draw(g, 79, textTop + blockSize + length * propFont.getHeight() - 70 + 105);
              g.drawString("N\u1eafm l\u1ea5y t\u00ecnh h\u00ecnh", 109, textTop + blockSize + length * propFont.getHeight() - 70 + 95, 0);
              g.setClip(0, 0, screenWidth, screenHeight);
          }
          // Frame of corner and edge tiles around the text, drawn shifted 10 right and 20 down.
          int frameColumns = (-(screenWidth >> 3) + 4 * (screenWidth >> 3) + Sprite.frames[111][0].width - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
          int frameRows = (Sprite.frames[111][0].height - Sprite.frames[112][1].height + 100 + 20 - 50 - Sprite.frames[113][0].height) / Sprite.frames[113][0].width;
          g.translate(10, 20);
          Sprite.frames[111][0].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100);
          Sprite.frames[111][1].draw(g, 4 * (screenWidth >> 3) + Sprite.frames[111][0].width, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + Sprite.frames[111][0].height);
          Sprite.frames[112][0].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width, (screenHeight >> 1) - 100 + Sprite.frames[113][0].height);
          Sprite.frames[112][1].draw(g, screenWidth >> 3, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height - Sprite.frames[113][0].height);
          for (int n = 0; n <= frameColumns; ++n) {
              Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[111][0].width + n * 10, (screenHeight >> 1) - 100 + (Sprite.frames[112][1].height >> 1));
              Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[112][0].width - 5 + n * 10, (screenHeight >> 1) + 20 + 10 - 5 - 100 + 50 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
          }
          for (int n = 0; n <= frameRows; ++n) {
              Sprite.frames[113][1].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height, (screenHeight >> 1) - 100 + Sprite.frames[113][0].height + Sprite.frames[112][0].height + n * 10);
              Sprite.frames[113][1].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100 + Sprite.frames[111][0].height + n * 10);
          }
          g.translate(-10, -20);
          g.setClip(0, 0, screenWidth, screenHeight);
          break;
        }
      }
    // Only the row list moves drawY, so listBottom is the y just past the last row whatever focusId
    // drew.
    this.listBottom = drawY;
  }

    
   
    protected final void paintSlide(Graphics g, int y) {
        // Draws the slide at its current step, with y as the centre line. Steps 0 to 2 show the
        // pieces or the slashes; 3 to 6 show slashes with cross pieces, plus the growing line at
        // 4, the box at 5 and the box frames at 6.
        switch (animStep) {
            case 0:
            Sprite sprLeft = Sprite.frames[90][1];
            sprLeft.draw(g, leftPieceX, y - (sprLeft.height >> 1));
            Sprite sprRight = Sprite.frames[90][0];
            sprRight.draw(g, rightPieceX, y - (sprRight.height >> 1));
            break;
            case 1:
            case 2:
            Sprite sprTopSlash = Sprite.frames[0x5b][0];
            sprTopSlash.draw(g, Display.width - sprTopSlash.width, y - (sprTopSlash.height >> 1));
            Sprite sprBottomSlash = Sprite.frames[0x5b][1];
            sprBottomSlash.draw(g, 0, y - (sprBottomSlash.height >> 1));
            break;
            case 3:
            case 4:/*
                horizontal line animation */
            case 5:/*
                box expand animation */
            case 6:/*
                slide fully open */
            if (animStep == 4) {
                g.setColor(0x35ff11);
                // Shift binds after the sums: width 240 with scrollOffset 146 draws from 47 to
                // 193.
                g.drawLine(Display.width - scrollOffset >> 1, y, Display.width + scrollOffset >> 1, y);
            } else if (animStep == 5) {
                g.setColor(0x062013);
                // Box centred and 80 px wider than scrollOffset: width 240 and 146 give x 7 and
                // width 226.
                g.fillRect(-80 + (Display.width - scrollOffset) >> 1, y - (maxScroll >> 1), scrollOffset + 80, maxScroll);
            } else if (animStep == 6) {
                Sprite leftBox = Sprite.frames[0x5e][0];
                leftBox.draw(g, -80 + (Display.width - scrollOffset) >> 1, y - leftBox.height);
                Sprite rightBox = Sprite.frames[0x5e][1];
                rightBox.draw(g, -80 + (Display.width - scrollOffset) >> 1, y);
            }/* paint slash item */
            Sprite sprSlashLeft = Sprite.frames[0x5d][0];
            int slashWidth = sprSlashLeft.width;
            sprSlashLeft.draw(g, Display.width - sprSlashLeft.width, y - (sprSlashLeft.height >> 1));
            Sprite sprSlashRight = Sprite.frames[0x5d][1];
            sprSlashRight.draw(g, 0, y - (sprSlashRight.height >> 1));
            Sprite sprCrossLeft = Sprite.frames[0x5c][0];
            sprCrossLeft.draw(g, Display.width - sprCrossLeft.width - slashWidth + 3, y - (sprCrossLeft.height >> 1));
            Sprite sprCrossRight = Sprite.frames[0x5c][1];
            sprCrossRight.draw(g, slashWidth - 3, y - (sprCrossRight.height >> 1));
            break;
            default:
            break;
            
        }
    }

    private void initBlocks(boolean autoSpawn, boolean isPlayerTurn, boolean isHardMode, int count) {
        // Arrays sized to count; entry i starts 40 px further along per step, x left of the screen
        // and y past the display width.
        this.blockX = new int[count];
        this.blockY = new int[count];
        this.blockPhase = new int[count];
        this.blockTimer = new int[count];
        this.blockDelay = new int[count];
        
        for (int i = 0; i < count; i++) {
            this.blockX[i] = -Sprite.frames[0x58][0].width - i * 40;
            this.blockY[i] = Display.width + i * 40;
        }
        for (int i = 0; i < count; i++) {
            this.blockPhase[i] = 0;
            this.blockTimer[i] = 0;
            this.blockDelay[i] = 0;
        }
        
        // Both main-menu markers shown.
        soundEnabled = true;
        graphicsReady = true;
    }

    protected final boolean stepSlide(boolean directionOut) {
        // One call per tick. Opening (true) brings the pieces in 6 px per call, snapped to their
        // end points; only then the step machine runs: 0 jumps to 2, 2 and 3 advance after 100 ms
        // each, 4 widens scrollOffset by 8 to 152, 5 grows maxScroll by 6 to 90, and true is
        // returned at 6.
        long currentTime = System.currentTimeMillis();
        if (this.lastActionTime == 0L) {
            this.lastActionTime = currentTime;
        }
        
        if (directionOut) {
             if (leftPieceX < 0) {
                leftPieceX += 6;
            }
            if (rightPieceX > Display.width - Sprite.frames[0x5a][0].width) {
                rightPieceX -= 6;
            }
            // Moving 6 px at a time can overshoot, so both pieces are snapped to their exact
            // targets; without this leftPieceX could skip past 0 and the check below would never pass.
            if (leftPieceX > 0) {
                leftPieceX = 0;
            }
            if (rightPieceX < Display.width - Sprite.frames[0x5a][0].width) {
                rightPieceX = Display.width - Sprite.frames[0x5a][0].width;
            }
            if (leftPieceX != 0) {
                return false;
            }
            
            switch (animStep) {
                case 0:
                animStep += 2;
                break;
                
                case 1:
                case 2:
                case 3:
                    if (currentTime - this.lastActionTime > 100L) {
                        animStep++;
                        this.lastActionTime = currentTime;
                    }
                break;
                
                case 4:
                    if (scrollOffset < 146) {
                        scrollOffset += 8;
                        break;
                    }
                    animStep++;
                    break;
                case 5:
                    if (maxScroll < 86) {
                        maxScroll += 6;
                        break;
                    }
                    animStep++;
                    break;
                
            }
            
            if (animStep == 6) {
                return true;
            }
            return false;
        }
        
        // Closing runs the steps backward: 6 falls to 5, 5 shrinks maxScroll then steps to 4, 4
        // shrinks scrollOffset then steps to 3, 3 to 2 and 2 to 0 after 100 ms each, and 0 moves
        // the pieces out; true once the right piece is past the edge.
        switch (animStep) {
            case 0:
                if (leftPieceX > -Sprite.frames[0x5a][0].width) {
                    leftPieceX -= 6;
                }
                if (rightPieceX < Display.width) {
                    rightPieceX += 6;
                }
                if (rightPieceX < Display.width) {
                    return false;
                }
                return true;
            
            case 2:
                if (currentTime - this.lastActionTime > 100L) {
                    animStep -= 2;
                    this.lastActionTime = currentTime;
                }
                return false;
            case 3:
                if (currentTime - this.lastActionTime > 100L) {
                    animStep--;
                    this.lastActionTime = currentTime;
                }
                return false;
            
            case 4:
                if (scrollOffset > 0) {
                    // From 152, 19 calls bring it to 0.
                    scrollOffset -= 8;
                    return false;
                }
                scrollOffset = 0;
                
                break;
            case 5:
                if (maxScroll > 0) {
                    maxScroll -= 6;
                    return false;
                }
                maxScroll = 0;
                
                break;
            case 6:
                break;
            default:
                return false;
        }
        
        animStep--;
        return false;
    }

    protected final void resetSlide(boolean unused) {
        // Pieces start just outside both edges, ready for stepSlide(true).
        leftPieceX = -Sprite.frames[0x5a][0].width;
        rightPieceX = Display.width;
        animStep = 0;
        scrollOffset = 0;
        maxScroll = 0;
        isEnabled = true;
    }

    /**
     * Each byte of particleLife picks a frame through particleFrames, with 0 picking the last entry and
     * larger values moving toward the first. With 15 as the last index, value 64 gives 15 -
     * 64*15/128 = 8. particlePos holds an x, y pair per byte, so it needs twice as many entries, and
     * particleFrames needs at least one.
     */
    public final void paintWaves(Graphics g) {
        int maxIndex = particleFrames.length - 1;
        for (int i = 0; i < particleLife.length; i++) {
            // Life 127 gives 5 - 635 / 128 = 1, which is frame 2; life 0 gives index 5.
            int frameIndex = particleFrames[maxIndex - particleLife[i] * maxIndex / 128];
            Sprite waveSprite = Sprite.frames[0x31][frameIndex];
            int x = particlePos[i << 1];
            int y = particlePos[(i << 1) + 1];
            waveSprite.draw(g, x, y);
        }
    }

    /**
     * With mode 0 and not at the title, only menuImage is drawn. Otherwise menuFrame with
     * soft-key labels is used when present, else the lazily loaded menu background.
     */
    public final void paintMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (mode == 0) {
            if (!this.atTitle) {
                g.drawImage(menuImage, 0, 0, 0);
                return;
            }
            if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                int oldColor = g.getColor();
                g.setColor(0);
                g.setFont(propFont);
                // Page 11 hides the left label.
                if (focusId != 11) {
                    g.drawString("Xác \u0111\u1ecbnh", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawString("Trở lại", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) {
                    menuBackground = new Sprite("menu_bg.png");
                }
                menuBackground.draw(g, 0, 0);
            }
        } else {
            if (Sprite.menuFrame != null) {
                Sprite.menuFrame.draw(g, 0, 0);
                int oldColor = g.getColor();
                g.setColor(0);
                g.setFont(propFont);
                if (focusId != 11) {
                    g.drawString("Xác \u0111\u1ecbnh", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                // Page 16 hides the right label outside mode 0.
                if (focusId != 16) {
                    g.drawString("Trở lại", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                
                }
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) {
                    menuBackground = new Sprite("menu_bg.png");
                }
                menuBackground.draw(g, 0, 0);
            }
        }
    }

    /**
     * The clip box is 70 by 105. Text starts 105 px below y, at the clip's bottom edge, so raising
     * scroll scrolls lines up into view. Line spacing comes from the small proportional font;
     * linesToDraw and lineHeight are not read. The clip is reset to the full screen afterward.
     */
    private static void drawScrollText(Graphics g, int x, int y, int linesToDraw, int lineHeight, int scroll, String[] lines) {
        g.setClip(x, y, 70, 105);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y - scroll + 105 + i * propFont.getHeight(), 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawTextLines(Graphics g, int x, int y, int startY, int scrollOffset, String[] lines) {
        // Menu 36 passes the same value for startY and scrollOffset, so line i lands at y + i *
        // propFont height.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 57, y - scrollOffset + startY + i * propFont.getHeight(), 0);
        }
    }

    public void paint(Graphics g) {
        // A delegated screen paints instead while dirty2 is set.
        if (dirty2) {
            currentMenu.paint(g);
            return;
        }

        g.setFont(font);
        int screenCenterX = screenWidth >> 1;
        int screenCenterY = screenHeight >> 1;

        switch (state) {
            // State -3: background, the typed line and its flickering next character, the
            // portrait, then the bottom bar with the blinking prompt.
            case -3:
                int textY = screenHeight - font.getHeight() - 10;
                menuBackground.paint(g);
                
                if (typing) {
                    // Channels scale by value/256, so 255 gives 254 at most; lineAlpha 128 gives red
                    // and green 127 and blue 25.
                    int targetRed = (255 * charAlpha) >> 8;
                    int targetGreen = (255 * charAlpha) >> 8;
                    int targetBlue = (51 * charAlpha) >> 8;
                    int textRed = (255 * lineAlpha) >> 8;
                    int textGreen = (255 * lineAlpha) >> 8;
                    int textBlue = (51 * lineAlpha) >> 8;
                    g.setColor(textRed, textGreen, textBlue);
                    g.drawString(typedText, textX, screenCenterY - 1, Graphics.TOP | Graphics.LEFT);
                    g.setColor(targetRed, targetGreen, targetBlue);
                    g.drawString(cursorChar + "", textX + font.stringWidth(typedText), screenCenterY - 1, Graphics.TOP | Graphics.LEFT);
                    // The icon is shown only while lineAlpha is between 1 and 253, lineIndex is in
                    // range, and its entry is not -1.
                    if (lineAlpha <= 253 && lineAlpha != 0 && lineIndex < linePortraits.length && linePortraits[lineIndex] != -1) {
                        Sprite lineSprite = Sprite.frames[12 + linePortraits[lineIndex] % Sprite.iconCount][0];
                        // The icon slides from the right edge at lineAlpha 0 toward the left. With
                        // width 240, sprite width 16 and lineAlpha 128, x is 240 - 128 = 112.
                        int lineX = screenWidth - (((screenWidth + lineSprite.width) * lineAlpha) >> 8);
                        int lineY = (screenHeight >> 1) + (lineHeight << 1);
                        lineSprite.draw(g, lineX, lineY);
                    }
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.drawLine(0, textY, screenWidth, textY);
                // setColor(int) ignores the top byte.
                g.setColor(0xFF551155);
                g.fillRect(0, textY + 1, screenWidth, screenHeight - textY);
                
                if (blinkState) {
                    // Text 0xE3 with %B replaced by text 0xEE, drawn black 1 px left and 1 px
                    // lower, then white on top.
                    String message = Localizer.replace(Localizer.get(0xE3), "%B", Localizer.get(0xEE));
                    g.setColor(0);
                    g.drawString(message, screenCenterX - 1, textY + 4 - 1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(message, screenCenterX, textY + 3 - 1, Graphics.TOP | Graphics.HCENTER);
                }
                break;

            case -2:
                // Logo phase: 40 paints per logo, the first two on white and the third on black;
                // only three logos have a branch.
                if (frameTotal > 0 && frameCounter < frameTotal * 40) {
                    frameCounter++;
                    if (frameCounter <= 40) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[0], screenWidth - buttonImages[0].getWidth() >> 1, screenHeight - buttonImages[0].getHeight() >> 1, 0);
                    } else if (frameCounter <= 80) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[1], screenWidth - buttonImages[1].getWidth() >> 1, screenHeight - buttonImages[1].getHeight() >> 1, 0);
                    } else if (frameCounter <= 120) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(buttonImages[2], screenWidth - buttonImages[2].getWidth() >> 1, screenHeight - buttonImages[2].getHeight() >> 1, 0);
                    }
                } else if (askMusic) {
                    drawMenu(g);
                } else if (askIntro) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.drawString("Bạn có muốn xem giới thiệu？", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("xác nhận", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("không", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    if (loadingImageA == null) {
                        // The first pass only loads the two loading images and drops the splash
                        // images; nothing else is drawn this frame. If loading fails, loadingImageA
                        // stays null and loading is retried next frame.
                        try {
                            loadingImageA = Image.createImage("/ld0.png");
                            loadingImageB = Image.createImage("/ld1.png");
                            for (int i = 0; i < frameTotal; i++) {
                                buttonImages[i] = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (menuBackground == null) {
                            menuBackground = new Sprite("menu_bg.png");
                        }
                        menuBackground.draw(g, 0, 0);
                        g.drawImage(loadingImageA, 0, screenHeight - loadingImageA.getHeight() - 48 - 5, 0);
                        g.drawImage(loadingImageB, lastX * 10 - lastY, screenHeight - 82 + 9 - 5, 0);
                        g.drawImage(loadingImageB, 240 - lastX * 10 + lastY, screenHeight - 54 + 2 - 5, 0);
                        if (lastX * 10 - lastY >= 240) {
                            lastY = lastX * 10 - lastY + 240;
                        }
                    }
                    // Percentage from lastX 0 to 80: (lastX * 5) >> 2, less 1 above 75, so 40
                    // shows 50 and 80 shows 99.
                    g.setColor(0xFF0000);
                    int progress = lastX;
                    g.setColor(0xFF66);
                    g.drawString("" + Display.loadingLabel + (((progress * 5) >> 2) + ((progress > 75) ? -1 : 0)) + "%", screenWidth >> 1, screenHeight - 75, 17);/*
                    ve loading */
                    if (lastX < 80) {
                        lastX++;
                    } else {
                        // At 80 the splash screen takes over; its run loads the data tables.
                        Display app2 = app;
                        GameScreen newState = new GameScreen((byte) -1, (byte) 0);
                        app2.current = newState;
                    }
                }
                break;

            // State -1 draws only once run has set exitPending: frame 53 on black after the
            // splash, the splash image on white before it.
            case -1:
                if (exitPending) {
                    if (splashOver) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        Sprite s = Sprite.frames[0x35][0];
                        s.draw(g, screenWidth - s.width >> 1, screenHeight - s.height >> 1);
                        if (blinkState) {
                            g.setColor(0xFFFFFF);
                        }
                        return;
                    }
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    backgroundImage.draw(g, screenWidth - backgroundImage.width >> 1, screenHeight - backgroundImage.height >> 1);
                    return;
                }
            break;
            
            // State 2: nothing until the first update; then the page background, the score table
            // or the particles, and the row list.
            case 2:
                if (!hasFocus) {
                    return;
                }
                if (focusId == 18) {
                    paintMenu(g);
                    g.setColor(MathUtil.colors[showStoryScores ? 0 : 1]);
                    int yPos = listBottom;
                    // Ten rows share the height from listBottom down to the bottom of the screen;
                    // scoreTable needs at least ten entries.
                    int lineHeight = (screenHeight - yPos) / 10;
                    String rankText;
                    long[] scoreTable;
                    // Rank column starts at ((screenWidth - 70) >> 1) - 4, which is 81 for width
                    // 240; scores are drawn 35 px to its right.
                    int labelX = (screenWidth - 70 >> 1) - 4;
                    scoreTable = showStoryScores ? storyScores : miniScores;
                    boolean drawSprite = false;
                    
                    int i = 0;
                    while (i < 10) {
                        // Ranks are padded to two digits, 01 to 10.
                        rankText = "" + (i + 1);
                        
                        if (rankText.length() < 2) {
                            rankText = "0" + rankText;
                        }

                        g.setColor(0);
                        int bgColor = drawSprite ? 0xFF121C46 : 0x733F84;
                        g.setColor(bgColor);
                        // Rows alternate sprite sets 9 and 5, starting with 9.
                        drawSprite = !drawSprite;

                        if (drawSprite) {
                            Sprite.frames[9][0].draw(g, (screenWidth >> 1) - Sprite.frames[0x5][0].width, yPos - 3);
                            Sprite.frames[9][1].draw(g, (screenWidth >> 1), yPos - 3);
                        } else {
                            Sprite.frames[0x5][0].draw(g, (screenWidth >> 1) - Sprite.frames[0x5][0].width, yPos - 3);
                            Sprite.frames[0x5][1].draw(g, (screenWidth >> 1), yPos - 3);
                        }

                        Sprite.drawText(g, ":" + rankText + ":", labelX, yPos, 0);
                        Sprite.drawText(g, "" + scoreTable[i], labelX + 35, yPos, 8);
                        yPos += lineHeight;
                        i++;
                    }
                } else {
                    paintMenu(g);
                    g.setClip(16, 16, screenWidth - 32, screenHeight - 32);
                    paintWaves(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }

                paintScreen(g);
                break;
            case 3:
                // Notice page: wrapped AppConfig.noticeText and two corner labels for bits 64 and
                // 128.
                g.setColor(0);
                g.fillRect(0, 0, Display.width, Display.height);
                g.setColor(0xFFFFFF);
                String[] wrappedText = wrapText(AppConfig.noticeText, Display.width, propFont, '\n');
                for (int i = 0; i < wrappedText.length; i++) {
                    g.drawString(wrappedText[i], Display.width >> 1,
                            (Display.height >> 1) - 20 + i * propFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
                g.drawString("Truy c\u1eadp", 3, Display.height - 3, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("R\u1eddi kh\u1ecfi", Display.width - 3, Display.height - 3, Graphics.BOTTOM | Graphics.RIGHT);
            break;
            default:
            break;
            
        }
        // Soft-key buttons draw over every state, with the clip widened 30 px below.
        if (showSelect) {
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            if (buttonSure == null) {
                buttonSure = new Sprite("sure.png");
            }
            buttonSure.draw(g, 2, screenHeight - buttonSure.height - 2);
        }
        
        if (showBack) {
            g.setClip(0, 0, screenWidth, screenHeight + 30);
            if (backButton == null) {
                backButton = new Sprite("back.png");
            }
            backButton.draw(g, screenWidth - backButton.width - 2, screenHeight - backButton.height - 2);
        }
        
    }

    
    
    
    

    // ==================================================================
    //  run()
    // ==================================================================

    public void run() {
        // Worker thread body. State -3 only signals readiness; state 1 opens a level; states 0, -1
        // and -2 load shared data once and then open the menu or wait for the splash.
        if (state == -3) {
            Display.ready = true;
            return;
        }

        // ── Level-advancement / initial-level selection ────────────────
        if (state != 0 && state != -1 && state != -2) {
            // When unlockedLevels is at most levelIndex + 1 and the level's flags byte is not 1,
            // unlockedLevels becomes levelIndex + 1. missionListStale is then set so that
            // loadLevelTables(true) rebuilds the name list. At levelIndex 16 the menu screen opens
            // instead.
            if (levelIndex + 1 >= unlockedLevels && levelFlags != 1) {
                if (levelIndex == 16) {
                    GameScreen nextScreen = new GameScreen((byte) 2);
                    nextScreen.stopRequested = stopRequested;
                    app.current = nextScreen;
                    return;
                }
                missionListStale = true;
                unlockedLevels = (byte) (levelIndex + 1);
            }

            // Refresh the stored level list so openLevelStream can resolve levels 20 and up.
            loadLevels();
            DataInputStream stream = openLevelStream();
            // Free menu images before the game screen loads its own.
            clearSprites();
            // The stream is left just past the header for the game screen.
            Constants constants = new Constants(stream, levelFlags, levelSize, false, (byte) 0);
            constants.stopRequested = stopRequested;
            app.current = constants;
            return;
        }

        // ── Lazy resource / table loading ──────────────────────────────
        try {
            // The flag is set before reading, so a failure part way is not retried.
            if (!isDataLoaded) {
                isDataLoaded = true;

                try {
                    // Read the resource0.pak index
                    closeResourceStream();
                    // Index layout: short base offset, short count, then per entry a UTF name, an
                    // int offset added to the base, and a short size. Errors leave the index
                    // unread.
                    DataInputStream rs = (dataIn = new DataInputStream(
                            getClass().getResourceAsStream("/" + "resource0.pak")));
                    int baseOffset = rs.readShort();
                    packNames = new String[rs.readShort()];
                    packOffsets = new int[packNames.length];
                    packSizes = new int[packNames.length];
                    for (int i = 0; i < packNames.length; i++) {
                        packNames[i] = rs.readUTF();
                        packOffsets[i] = baseOffset + rs.readInt();
                        packSizes[i] = rs.readShort();
                    }
                    closeResourceStream();
                } catch (Exception e) { }

                closeResourceStream();

                // ── Load level-name table (lut_s60.dat) ─────────────────────
                DataInputStream lutStream = new DataInputStream(
                        getClass().getResourceAsStream("/" + "lut_s60.dat"));
                // A count byte and that many UTF names, then a fixed sequence of arrays; each read
                // must match the file's order.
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
                // Group the Constants arrays four by four into xArray, yArray, colorArray and
                // zArray.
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
                // Read and discarded to keep the stream in step.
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
                    // Bit 12 copies frame0 into slots 6 to 9; slots 0 to 3 always get it; then
                    // each set bit 0 to 11 replaces its slot with its own array. Example: 0x1005
                    // shares frame0 in slots 0 to 3 and 6 to 9, then slots 0 and 2 read their own.
                    if ((flags & 0x1000) != 0) {
                        animTables[i][6] = animTables[i][8] = animTables[i][9] = animTables[i][7] = frame0;
                    }
                    animTables[i][0] = animTables[i][1] = animTables[i][2] = animTables[i][3] = frame0;
                    // Slots whose bit is set get their own data
                    for (int f = 0; f < 12; f++) {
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
                isLoaded = false;
                if (backgroundImage == null) {
                    backgroundImage = new Sprite("a.png");
                    activeSprite = new Sprite("a2.png");
                }
                // Marks both lists stale, then builds the map list and the mission list.
                prepareLevelLists();
                loadLevelTables(false);
                loadLevelTables(true);
            }

            // ── Content height calculation ─────────────────────────────────
            contentHeight = 132;
            // loadLevelTables clears missionListStale and mapListStale when it rebuilds the lists. The extra
            // 16 and 4 pixels therefore apply only when that rebuild did not run. The height
            // ranges from 132 to 152.
            if (missionListStale) contentHeight += 16;
            if (mapListStale) contentHeight += 4;

            // loadLevelTables counts levelsOpened up once per level opened. It restarts at zero
            // here.
            levelsOpened = 0;
            Sprite.reset();
            closeResourceStream();
        } catch (Exception e) { }

        // The splash constructor set finished: show frame set 53 and let update run the splash.
        // Other loading screens open the menu directly.
        if (!finished) {
            app.current = new GameScreen((byte) 2, (byte) 0);
        } else {
            Sprite.setState(53);
            exitPending = true;
        }
    }

    private static void prepareLevelLists() {
        // Reload stored levels and force both lists to rebuild.
        loadLevels();
        mapListStale = true;
        missionListStale = true;
    }

    // ==================================================================
    //  loadLevelTables(boolean)
    // ==================================================================

    private static void loadLevelTables(boolean missionList) {
        // missionList true rebuilds the story mission list, false the map list; each only when its
        // stale flag is set, and that flag is cleared first. Errors are swallowed, leaving the
        // list as far as it got.
        try {
            Runtime.getRuntime().gc();

            if (missionList) {
                if (!missionListStale) return;
                missionListStale = false;

                missionNames = new Localizer();
                missionAuthors = new Localizer();

                // openLevelStream reads levelIndex, so this loop overwrites levelIndex and the header
                // statics. Afterwards levelIndex is unlockedLevels - 1, or unchanged if the loop does not
                // run.
                for (byte i = 0; i < unlockedLevels; i++) {
                    levelsOpened++;
                    levelIndex = i;
                    DataInputStream stream = openLevelStream();
                    missionNames.add(levelName, null);
                    missionAuthors.add(levelAuthor, null);
                    stream.close();
                }
            } else {
                if (!mapListStale) return;
                mapListStale = false;

                mapNames = new Localizer();
                mapAuthors = new Localizer();
                // The map choice restarts at the first map.
                chosenMap = 0;

                // Levels 16 to 19 come first, then itemCount stored entries. List index i maps to
                // levelIndex 16 + i for the first four entries.
                for (int i = 16; i < 20; i++) {
                    levelsOpened++;
                    levelIndex = (byte) i;
                    DataInputStream stream = openLevelStream();
                    mapNames.add(levelName, null);
                    mapAuthors.add(levelAuthor, null);
                    stream.close();
                }

                for (int i = 0; i < itemCount; i++) {
                    mapNames.add(itemNames[i], null);
                    mapAuthors.add(itemDescriptions[i], null);
                }

                if (chosenMap > mapNames.itemCount) {
                    chosenMap = 0;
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
        // Opens the level named by levelIndex and reads its header into levelName, levelAuthor,
        // levelSize and levelFlags. On error the statics keep their old values and the stream may
        // be null.
        DataInputStream stream = null;
        try {
            // Levels 20 and up come from the "levels" record store, and infoLines[levelIndex - 20]
            // holds the record id as decimal text. A non-numeric line or a missing record ends in
            // a null stream.
            if (levelIndex >= 20) {
                int recordIndex = levelIndex - 20;
                RecordStore store = RecordStore.openRecordStore("levels", false);
                try {
                    stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(Integer.parseInt(infoLines[recordIndex]))));
                } finally {
                    store.closeRecordStore();
                }
            } else if (levelIndex == -1) {
                // The lookup goes through this class, whose loader holds the resources (String's
                // does not on a modular JVM). The leading slash makes the path absolute.
                stream = new DataInputStream(GameScreen.class.getResourceAsStream("/level0.dat"));
            } else {
                stream = new DataInputStream(GameScreen.class.getResourceAsStream("/" + levelNames[levelIndex]));
            }

            // Header format byte: 1 means two one-byte text codes, otherwise two UTF strings; then
            // the size and flags bytes.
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
        // Length is one signed byte; 0 or a negative length gives null rather than an empty array.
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

    /**
     * Same format as readShortArray, with four-byte values.
     */
    private static int[] readIntArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        int[] result = null;
        if (length > 0) {
            result = new int[length];
            for (int i = 0; i < length; i++) {
                result[i] = stream.readInt();
            }
        }
        return result;
    }

    /**
     * Same format, with eight-byte values.
     */
    private static long[] readLongArray(DataInputStream stream) throws IOException {
        int length = stream.readByte();
        long[] result = null;
        if (length > 0) {
            result = new long[length];
            for (int i = 0; i < length; i++) {
                result[i] = stream.readLong();
            }
        }
        return result;
    }

    /**
     * Same format, with one byte per boolean.
     */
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
     * Row count byte, then one int array per row; a negative count throws
     * NegativeArraySizeException.
     */
    private static int[][] readIntMatrix(DataInputStream stream) throws IOException {
        int rows = stream.readByte();
        int[][] result = new int[rows][];
        for (int i = 0; i < rows; i++) {
            result[i] = readIntArray(stream);
        }
        return result;
    }

    /**
     * Rows read through Localizer.readArray.
     */
    private static byte[][] readByteMatrix(DataInputStream stream) throws IOException {
        int rows = stream.readByte();
        byte[][] result = new byte[rows][];
        for (int i = 0; i < rows; i++) {
            result[i] = Localizer.readArray(stream);
        }
        return result;
    }

    /**
     * Rows of short arrays, each possibly null.
     */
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
        // dataIn is cleared only after a successful close.
        if (dataIn != null) {
            try {
                dataIn.close();
                dataIn = null;
            } catch (Exception e) { }
        }
    }

    // ==================================================================
    //  Secondary constructor – menu screens
    // ==================================================================

    private GameScreen(byte menuType) {
        // State -3 screens for the sequence; menuType becomes menuState. Type 1 shows _i.png with
        // scrolling text 222; type 2 uses the menu background and then types text 224.
        this((byte) -3, (byte) 0);
        menuState = menuType;
        switch (menuType) {
            case 0:
            default:
                break;
            case 1:
                if (activeItem == null) {
                    activeItem = new Sprite("_i.png");
                }
                currentImage = activeItem;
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
        // Starts a new typed line: x = (screenWidth - width) >> 1, so width 240 and a 100 px line
        // give 70.
        fullText = text;
        typedText = "";
        cursorChar = ' ';
        textX = screenWidth - font.stringWidth(fullText) >> 1;
    }

    // ==================================================================
    //  layoutLines(int)
    // ==================================================================

    private void layoutLines(int textId) {
        // Replaces %U with the player's label, wraps to screenWidth - 6, and sets the scroll to
        // run from screenHeight down to scrollLimit. Example: 10 lines of 15 px give -165, and an
        // image 60 high raises it to -105.
        String text = Localizer.get(textId);
        text = Localizer.replace(text, "%U", getPlayerLabel(false));
        scrollLines = wrapText(text, screenWidth - 3 - 3, font, '\n');
        lineHeight = font.getHeight() + 1;
        scrollLimit = -(lineHeight * (scrollLines.length + 1));
        if (currentImage != null) {
            scrollLimit += currentImage.height;
        }
        // Scrolling starts; fading waits until it ends.
        autoScroll = false;
        scrollCounter = screenHeight;
    }

    // ==================================================================
    //  clearSprites()
    // ==================================================================

    private void clearSprites() {
        // Drops references to menu sprites and images before a level starts.
        cursorItem = null;
        buttonSprites = null;
        characterIcons = null;
        listArrows = null;
        currentImage = null;
        iconImages = null;
        menuImage = null;
        overlayImage = null;
    }

    // ==================================================================
    //  wrapText(String, int, Font, char)
    // ==================================================================

    private static String[] wrapText(String text, int maxWidth, Font font, char separator) {
        // Breaks text at newlines and wherever the next character would pass maxWidth, with no
        // regard for words. Each line has at least one character. Example: six 10 px characters
        // with maxWidth 35 give "abc" and "def". A newline at the very start adds an empty line; a
        // trailing newline adds none.
        lastIndex = 0;
        Vector lines = new Vector();
        int start = 0;
        int end = text.length();
        
        while (start < end) {
            lastIndex++;
            if (text.charAt(start) == '\n') {
                lines.addElement("");
                start++;
                continue;
            }
            
            boolean found = false;
            for (int i = 1; start + i < end; i++) {
                if (text.charAt(start + i) == '\n') {
                    lines.addElement(text.substring(start, start + i));
                    start += i + 1;
                    found = true;
                    break;
                }
                // Measures the first i + 1 characters; the line keeps i of them.
                if (font.charsWidth(text.toCharArray(), start, i + 1) > maxWidth) {
                    lines.addElement(text.substring(start, start + i));
                    start += i;
                    found = true;
                    break;
                }
            }
            // No break found: the rest is the last line.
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
