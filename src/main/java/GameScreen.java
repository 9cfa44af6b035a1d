import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Static fields hold the state shared across screens and saved profiles. Per-instance fields
 * belong to the current screen only.
 */
public class GameScreen implements Runnable, CommandListener {

	public static  AppConfig activeView, menuOptions, altScreen, currentMenu;
	public boolean dirty2;
	private Image[] images = new Image[6];
	private int choice;
	public int mode2;
	private int frameIndex2;
	private int cellIndex;
	private static boolean soundEnabled = true;
	private static boolean graphicsReady = true;
	private static int blinkPhase = -1;
	private int itemCount3;
	private static String[] missionNames = {"Rơi", "Hỗ trợ trên không", "通道", "Núi băng", "Tập hợp", "mất đồng chí",
        "Từ chối", "mất hiệu lực", "Vùng đất hắc ám", "lối vào", "Hy vọng cuối cùng", "Trận quyết định", "11",
        "22", "33", "44"};
	private static String[] weaponDescriptions = {"Súng máy    tốc độ chậm nhưng đạn vô hạn。", "Súng Laser   bắn nhanh，uy lực sát thương mạnh。", "Súng phun lửa vĩnh cửu  diệt mọi vật cản trên đường đi。",
        "Bom vĩnh cửu  tấn công phá hủy đôi phương với số lượng không giới hạn。 ", "Pháo   uy lực mạnh diệt boss trong nháy mắt。", "Vĩnh cửu sinh mạng+1   sinh mạng tăng thêm 1 vĩnh viễn trong các màn chơi。"};
	private static int delayMs = 200;
	private static int counter = 0;
	private static int deaths = 0;
	private static int frameCount = 0;
	/**
	 * 200 << 24 = 0xC8000000. This sets the top bit, so the int is negative (-939524096).
	 */
	private static int alphaMask = delayMs << 24;
	public static int gameMode = 0;
	private static boolean finishedFlag;
	private static boolean needsRedraw;
	private static int labelGap;
	public static byte defaultMode = 1;
	public static boolean cheatInvincible = false;
	private static boolean cheatDebugFlag = false;
	public static boolean cheatUnlockAll = false;
	public static boolean exitRequested = false;
	private static String[] levelNames;

	static {
		// the large proportional font is requested once before the small fonts
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		int[] ids = {190, 191, 192};
	}

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font propFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static byte[] saveData = {2, 2, 1, 0, 1, 2};
	public static byte bulletSize = 18;
	public static byte lineHeight2 = 15;
	private static byte[] itemIconIndex = {1, 0, 2};
	private static int[] indexTable = {144, 145, 146};
	private static int[] detailTextIds = {101, 102, 103};
	private static byte mode = -1;
	private static String[] blankLines = {""};
	private static byte[][] choiceTable = {{96, 77, 78, 79}, {96, 85, 86, 87}, {96, 89, 90, 91}};
	private static byte[] choiceColumn = {96, 81, 82, 83};
	private static byte[] choiceFlags = {76, 84, 88};
	private static byte[] frameSetC = {66, 67, 68};
	private static byte[] frameSetD = {69, 70, 71};
	private static Animation menuFrameSprite;
	private static boolean confirmPending = false;
	private static boolean firstRun = true;
	private static Animation titleSprite;
	private static Animation cursorSprite;
	private static Animation panelSprite;
	private static Animation iconSprite;
	private static Animation digitSprite;
	private static Animation starSprite;
	private static Animation lockSprite;
	private boolean hasLoaded = false;
	private static Animation arrowSprite;
	private static Animation cornerSprite;
	private static Image logoImage;
	private static Image bannerImage;
	private static int cursorCol = 0;
	private static int animFrame = 0;
	static boolean paused;
	private static boolean exitFlag;
	/**
	 * For example, a 240-pixel-wide screen gives 240 / 30 = 8. Integer division drops the
	 * remainder.
	 */
	private static int counter2 = Config.screenWidth / 30;
	static int savedRowSecond = Config.screenHeight / 30;
	private static Animation tabSprite;
	private static Animation flagSprite;
	private static Animation medalSprite;
	private static Animation scrollSprite;
	private static Animation barSprite;
	private static Animation portraitSprite;
	private int pageOffset = 0;
	private static boolean extraUnlocked = true;
	private boolean fourthUnlocked = false;
	private boolean forceHint = false;
	private String[][] characterStats = {{"Shirley", "Bình thường", "Bình thường"}, {"Ronnie", "Cao", "Chậm"}, {"Conan", "Thấp", "Nhanh"}, {"Miller", "Cao", "Bình thường"}, {"Ryan", "Bình thường", "Chậm"}, {"Không", "Không", "Không"}};
	private Font currentFont;
	private int shotsFired = 0;
	private int shotsHit = 0;
	private int hitsTaken = 0;
	private int damageDealt = 0;
	private static Animation buttonXzgq;
	private boolean gridMode = false;
	private int elapsed = 0;
	private int ammo = 0;
	private int cursorB = 0;
	private int gridPage = 0;
	private static Animation badgeSprite;
	private int currentPos = 0;
	private int angle = 0;
	private int introIndex = 0;
	private static Animation buttonYxsz;
	private static Animation buttonZsltj;
	private static Animation buttonZsjsz;
	private static Animation buttonZxzdt;
	private boolean isTwoPlayer = false;
	private int optionIndex = 0;
	private int optionSlot = 0;
	private boolean allowInput = true;
	private int menuRow = 0;
	private int maxRounds = 0;
	private int roundTimer = 0;
	private int rowC = 0;
	private String[][] mapNames = {{"", "", "", ""}, {Localizer.get(96), Localizer.get(81), Localizer.get(82), Localizer.get(83)},
							{"Rừng nhiệt đới", "đầm lầy Sầu Bi", "Đường hầm đáy biển", "Máy móc Tổng bộ"}};
	private static Animation buttonZxzzy;
	private static Animation buttonZdwsz;
	private static Animation arrowIcon;
	private boolean hideTeams = false;
	private int rowA = 0;
	private int cameraY = 0;
	private int prevX = 0;
	private int firstChoice = 0;
	private int prevAngle = 0;
	static boolean exitFlag2 = false;
	static byte warningEvent = -1;
	private Image backgroundImage2;
	private Image cursorImage;
	private String deathmatchHint = "Deathmatch, giết đối phương sẽ xác định số lượng của kết quả.";
	private String captureHint = "Đoạt cờ đối phương để giành chiến thắng。 ";
	private String resourceHint = "Thu đủ tài nguyên giành chiến thắng";
	private Image[] buttonImages;
	private int frameCounter;
	private static int frameTotal;
	private static boolean isDataLoaded = false;
	public static byte nextMode;
	private static boolean introDone = true;
	public boolean stopRequested;
	private static int itemCount;
	private static String[] itemNames;
	private static String[] itemDescriptions;
	private static String[] helpLines;
	private static String[] infoLines;
	private static long[] bestTimesA = new long[10];
	private static long[] bestTimesB = new long[10];
	private static byte difficultyLevel = 2;
	private static byte flagBits = 8;
	private static boolean hasProfile;
	private static byte loadState = 0;
	private static String enteredName = "";
	private static String currentTitle = "";
	private static boolean namePending;
	public static byte dirA;
	public static byte colIndex;
	public static byte currentSet;
	public static byte[] buttonStates = new byte[8];
	/**
	 * Three interchangeable binding sets of 8 entries each. Their size must match buttonStates for
	 * the default copy in loadProgress.
	 */
	private static byte[][] keyBindings = new byte[3][8];
	public static GameWorld world;
	private static byte selectedMap;
	private static byte selectedMode;
	private static String playerTitle;
	private static String opponentName;
	private static boolean onlineMode;
	public static byte selectedCharacter;
	private static byte currentLevel;
	private static String characterName = "Shirley";
	public static int gameFlags;
	private static boolean showIntro = true;
	private static Animation loadingSprite;
	public static Animation hudSprite;
	public static boolean gameStarted;
	public static long startTime;
	private static boolean firstFrame = true;
	private static long lastTick;
	private static byte menuIndex;
	private static byte subMenuIndex;
	private static byte optionRow;
	private static byte optionCol;
	private static byte pageIndex;
	private static byte pageCount;
	private static byte popupIndex;
	private static byte popupCount;
	private static boolean popupVisible;
	private static boolean scrollUp;
	private static boolean scrollDown;
	private static String popupTitle;
	private static String popupText;
	private static byte gameState;
	private static boolean confirmed;
	private static byte[] progressData = new byte[74];
	private static int[] scoreData = new int[37];
	private static byte inputMode;
	private static int inputTimer;
	private static byte levelSize;
	private static TextBox nameBox;
	private static boolean hasCustomName = true;
	private static Command okCommand;
	private static Command cancelCommand;
	private static int waitTicks;
	private static long timerStart;
	private static long timerEnd;
	private static boolean timerRunning;
	public static int lives = 1;
	public static int stage = 1;
	private static byte aiMode = 1;
	private static Localizer menuText;
	private static Localizer helpText;
	private static Localizer aboutText;
	private static Localizer dialogText;
	private static boolean musicEnabled = true;
	private static boolean vibrationEnabled = true;
	private byte subState;
	private boolean stateChanged;
	public static int viewX;
	public static int viewY;
	public byte selectedSlot = -1;
	public static Animation effectSprite;
	private Animation[] itemSprites;
	private Animation[] buttonSprites;
	private Animation selectorSprite;
	private short[] mapData;
	private byte[] tileFlags;
	private byte[] unitTypes;
	private byte[] unitTeams;
	public int score;
	private boolean leftPressed;
	private boolean rightPressed;
	private int maxItems = 5;
	private int itemStep = 1;
	public byte timeLimit = 20;
	public boolean waiting;
	private byte[] levelStates;
	private String[] menuItems;
	private String[][] tableRows;
	private Animation[] iconSprites;
	public Animation[] sprites;
	private static Image sharedImage;
	private int[] offsets;
	private byte focusIndex = -1;
	private byte focusCount;
	private int listTop;
	private int listHeight;
	private int listOffset;
	private int scrollY;
	private int scrollTarget;
	private int scrollSpeed;
	private int textY;
	private int textSpeed = 50;
	private int textLength;
	private boolean textDone;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private String message;
	private boolean messageShown;
	private int messageX;
	private int messageY;
	private boolean blinkOn;
	private int blinkTimer;
	private byte step = 0;
	private int targetX;
	private int targetY;
	private long lastInputTime;
	private String inputText;
	private String typedText = "";
	private char lastChar = ' ';
	private int charIndex;
	private byte[] charCounts;
	private String[] lines;
	private int lineCount;
	private boolean linesReady;
	private long lineTime;
	private String[] pages;
	private int pageTop;
	private int pageLine;
	private int pageTotal;
	private long pageTime;
	private boolean firstPage = true;
	private int fadeLevel;
	private byte fadeStep = 1;
	private boolean fadeIn = true;
	private long fadeTime;
	private Animation fadeSprite;
	private Image fadeImage;
	private static int lastStage;
	/**
	 * Every mask is a single power of two, so any combination can be tested with bitwise AND
	 * without overlap.
	 */
	private static final int[] keyMasks = {8192, 4096, 2, 512, 8, 32, 16, 1024, 4, 2048};
	private static final String[] cheatCodes = {"7266739", "847466", "43276924", "24267"};
	private static StringBuffer inputBuffer = new StringBuffer();
	private int[] particleX;
	private int[] particleY;
	private int[] particleDx;
	private int[] particleDy;
	private int[] particleLife;
	private int particleCount;
	private int particleMax;
	int shakeX;
	private int shakeTime;
	private int shakePower;
	int shakeY;
	private int[] comboCounts = new int[5];
	private long lastActionTime;
	public static boolean isEnabled = true;
	private Image buttonImage;
	private Image loadingImageB;
	private static int lastX = 0;
	private static int lastY = 0;
	private static DataInputStream dataIn = null;
	private static String[] packNames;
	private static int[] packOffsets;
	private static int[] packSizes;
	private static boolean packDataLoaded;
	private static int lastIndex;

	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * States 1 and 8 both return to menu 0. State 2 opens menu 13 with confirmed set. Every other
	 * state leaves the screen unchanged.
	 */
	private void handleGameState() {
		switch(gameState) {
		case 1:
		case 8:
			initMenu((byte)0, false);
			break;
		case 2:
			// This is set before initMenu, so confirmed is already true while menu 13 is
			// initialised.
			confirmed = true;
			initMenu((byte)13, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the levels list into record 1 of the "levels" store. Any failure closes the store and
	 * drops the write without reporting it.
	 */
	private static void saveLevels()
	{
		RecordStore rs = null;
		try {

			rs = RecordStore.openRecordStore("levels", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The count is written as a single byte and read back with readByte, so it must stay
			// within 0..127. Larger values come back negative and load nothing.
			dos.writeByte(itemCount);
			if(itemCount > 0) {
				// The per-entry field order (help, name, description, info) must match the read
				// order in loadLevels exactly.
				for(int i = 0; i < itemCount; i++) {
					dos.writeUTF(helpLines[i]);
					dos.writeUTF(itemNames[i]);
					dos.writeUTF(itemDescriptions[i]);
					dos.writeUTF(infoLines[i]);
				}
			}

			byte[] data = baos.toByteArray();

			// A fresh store gives its first added record ID 1. Later saves overwrite that same ID,
			// which is the one loadLevels reads.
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
	 * Reads record 1 of "levels". A missing, empty or unreadable store is deleted and rewritten
	 * from the current static arrays instead of being retried.
	 */
	private static void loadLevels()
	{
		RecordStore rs = null;

		try {
			// With createIfNecessary false a missing store throws, which lands in the recovery
			// path below.
			rs = RecordStore.openRecordStore("levels", false);
			if(rs != null) {
				if(rs.getNumRecords() <= 0)
					throw new Exception();
			} else
				throw new Exception();

			byte[] data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			itemCount = dis.readByte();
			// A count of zero or less leaves the four arrays as they were, without reallocating
			// them.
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
			try{
				if(rs != null) rs.closeRecordStore();
			}catch(Exception re) {}
			try{
				RecordStore.deleteRecordStore("levels");
			} catch(Exception re) {}
			// This runs after the delete, so saveLevels creates a new store and its record gets ID
			// 1 again.
			saveLevels();
		}
	}

	/**
	 * Loads the profile from the "all" store, which must hold exactly 4 records. Record 1 is
	 * settings, records 2 and 3 are the two score tables, and record 4 is the key bindings. Any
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

			Settings.option = dis.readByte();
			// One byte packs two fields. Bits 0-1 give a difficulty of 0..3, and bit 4 is kept in
			// place, so flagBits loads as either 0 or 16 (0x10).
			byte tempBits = dis.readByte();
			difficultyLevel = (byte)(tempBits&0x03);
			flagBits = (byte)(tempBits&0x10);
			aiMode = dis.readByte();
			currentLevel = dis.readByte();
			levelSize = dis.readByte();
			loadState = dis.readByte();
			enteredName = dis.readUTF();
			currentTitle = dis.readUTF();
			Animation.highQuality = dis.readBoolean();

			// The name is read only when the marker byte is 1. Otherwise hasCustomName and
			// characterName keep their current values.
			if(dis.readByte() == 1) {
				hasCustomName = true;
				characterName = dis.readUTF();
			}

			gameFlags = dis.readByte();
			lastStage = dis.readByte();
			loadScores(rs.getRecord(2), false);
			loadScores(rs.getRecord(3), true);

			// loading keys
			byte[] btns = rs.getRecord(4);
			ByteArrayInputStream bais2 = new ByteArrayInputStream(btns);
			DataInputStream dis2 = new DataInputStream(bais2);

			dis2.read(keyBindings[0]);
			dis2.read(keyBindings[1]);
			dis2.read(keyBindings[2]);
            dirA = dis2.readByte();
            colIndex = dis2.readByte();

			rs.closeRecordStore();
		} catch(Exception e) {
			try {
				if(rs != null) rs.closeRecordStore();
			}catch(Exception re) {}
			// On any failure the stored profile is erased and replaced with defaults written by
			// saveRecords.
			hasProfile = false;
			// erase the rms
			try {
				RecordStore.deleteRecordStore("all");
			}catch(Exception re) {}

			// set default keys
			buttonStates[0] = 0;
			buttonStates[2] = 1;
			buttonStates[4] = 1;
			buttonStates[6] = 1;
			buttonStates[1] = 1;
			buttonStates[3] = 2;
			buttonStates[5] = 3;
			buttonStates[7] = 4;
			// All three binding sets start identical. buttonStates and each keyBindings row are
			// both 8 long, so the copy fills each row completely.
			System.arraycopy(buttonStates, 0, keyBindings[0], 0, buttonStates.length);
			System.arraycopy(buttonStates, 0, keyBindings[1], 0, buttonStates.length);
			System.arraycopy(buttonStates, 0, keyBindings[2], 0, buttonStates.length);


			saveRecords();
		}
	}

}
