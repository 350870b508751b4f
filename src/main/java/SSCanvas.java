/*
 * Runs a complete tile-map action game on one full-screen canvas. A thread started by the
 * constructor loops about every 80 ms, asking for a repaint and waiting for it. paint dispatches
 * on GameState, and GameSubState picks the screen within each state, so all game logic runs inside
 * these draw calls. Key events only set bit masks and currentKeyDown, which the draw methods read
 * and clear. During play, fixed slot arrays of enemies, bullets, explosions and scenery are
 * spawned from the map LoadMap reads, shifted by handleMove when the view scrolls and updated each
 * frame, while saveGame and loadGame keep hero stats in one record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class SSCanvas extends FullCanvas implements Runnable {
    /**
     * Shared source for enemy turn directions, herb drops and the sprite phase of the slot-2
     * effect; each use takes Math.abs(nextInt()) modulo a small count.
     */
    public Random random = new Random();
    /**
     * The constructor fixes the screen size to 176 x 208 rather than reading it from the device,
     * and derives the block sizes from it as 11 and 13 (176 / 16 and 208 / 16). These fields are
     * static, so every instance shares them.
     */
    public static int ScreenWidth;
    public static int ScreenHeight;
    public static int BlockWidth;
    public static int BlockHeight;
    public static int leftDisX;
    public static int leftDisY;
    /**
     * Used by DrawSentenceDialog as the number of characters per dialog line.
     */
    public static int ScreenWordsN = 10;// 屏幕字数
    static final String RS_NAME = "maxScore";
    private Vector idVect = new Vector();
    int[] Scores = new int[5];
    int Score = 0;// 得分

    public static Image fontImg, numImg;// 字符数字
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Loop flag for run: the exit item of the main menu clears it, after which run leaves its loop
     * and shuts the application down.
     */
    public static boolean going;
    /**
     * idx and mapY are fields used as loop counters by LoadMap, saveGame, loadGame and
     * drawGameSystemMenu; none of those loops calls one of the others, so sharing them does not
     * clash.
     */
    int idx, mapY = 0, tempP, tempT, tempT1, tempT2;
    // 地图
    short currentLevel;
    /**
     * Pixel scroll of the view over the map. drawMap starts at tile offsetX / 16, offsetY / 16 and
     * subtracts the offsets from every tile position; handleMove changes them.
     */
    short offsetX = 0, offsetY = 0;
    int mapBlockWidthNum;
    /**
     * Map size in tiles, read from the map file as unsigned bytes, so 0 to 255.
     */
    short mapWidth = 0, mapHeight = 0;
    /**
     * Three tile layers indexed [column][row]. mapPic picks the tile image, a nonzero mapPass
     * blocks movement, and mapNPC holds a spawn code (20 to 39 enemy or NPC, 40 and up scenery or
     * portal) that drawMap replaces with -1 once spawned.
     */
    byte[][] mapPic = null, mapPass = null, mapNPC = null;
    byte mapEnimyKindNum;
    byte[] mapEnimyKind = new byte[5];// 出现的怪物种类
    byte mapEnimyProbability = 0;// 出现的概率
    // 子弹
    short[][] bullet = new short[100][9];// 100子弹
    /**
     * Only column 3 is read in this class: it is the HP an enemy bullet takes from the hero, by
     * bullet type. Enemy bullets are created with type 0, so each hit costs 5 HP, with no
     * reduction by heroDef.
     */
    public static final byte[][] bulletType = {{0, 7, 6, 5, 0}, {0, 7, 3, 5, 10}, {0, 20, 10, 20, 2}, {0, 5, 10, 5, 5},
    {0, 6, 10, 5, 5}, {0, 7, 10, 5, 5}, {0, 6, 10, 5, 5}, {0, 5, 10, 5, 5}, {0, 7, 10, 10, 10}, {0, 5, 0, 20, 10},
    {0, 7, 10, 20, 10},};// 子弹类型,伤害3
    // 怪物
    short[][] enemies = new short[10][11];// 是否激活0,种类1,x座标2,y座标3,HP4,动作帧6,移动方向7,移动计数8,动作计时9,攻击状态10
    int currentenemy;
    // 爆炸
    short[][] explode = new short[50][6];// 是否激活0,种类1,x座标2,y座标3,显示内容4,当前帧5
    // 景物
    short[][] landform = new short[50][7];// 是否激活0,类型1,x座标2,y座标3,附加参数4,x偏移5,y偏移6
    Image imgLogo, imgTitle, imgBack, imgMap, imgHero, imgBloodbar, imgArm, imgButton, imgProp;
    Image[] imgEnemy = new Image[5];
    Image[] imgBoss = new Image[4];

    Image[] imgBullet = new Image[5];
    Image[] imgExplode = new Image[5];
    Image[] imgLand = new Image[12];
    /**
     * Logo deadline. The constructor sets it to the start time plus 3000 ms; the first logo shows
     * until then and the second for 3000 ms more.
     */
    long beginNeedTime;
    int GameState = 0;
    int GameSubState = 0;
    /**
     * Holds the last key event: a soft-key code, a direction bit, a raw key code such as KEY_NUM5,
     * or 8888 when nothing is pending. Draw methods compare it and reset it to 8888 once they act
     * on it.
     */
    int currentKeyDown = 0;
    /**
     * Bits kept in key_Statuse (directions), key_Action (0x0040 from the 5 key, 0x0080 from the 9
     * key) and key_Prop (0x0100 from 0, 0x0400 from 3); keyConvert decides which key sets which
     * bit.
     */
    public static final int keyUP = 0x0010;
    public static final int keyDOWN = 0x0020;
    public static final int keyLEFT = 0x0004;
    public static final int keyRIGHT = 0x0008;
    /**
     * Soft-key codes kept in currentKeyDown. keyConvert maps devices that report 20, 21 or 22 (or
     * their negatives) onto these; codes -5, -6 and -7 already equal them.
     */
    public static final byte keyLEFTBUTTON = -6;
    public static final byte keyRIGHTBUTTON = -7;
    public static final byte keyMIDDLEBUTTON = -5;
    public static final byte keyCANCLEBUTTON = -1;
    public static final int KEYSTAR = 0x0200;
    public static final int KEYNUM9 = 0x0080;
    public static final int KEYNUM0 = 0x0100;
    public static final int KEYNUM5 = 0x0040;
    public static final int KEYNUM3 = 0x0400;
    /**
     * offstep is the number of pixels moved per frame: 4 walking and 6 running. handlePlayer sets
     * it and handleMove reuses it for scrolling. yz shifts the bottom labels up, to -4 when ismoto
     * is set.
     */
    byte offstep = 0, yz = 0;
    /**
     * When set, the constructor requests full-screen mode and the soft-key labels swap sides.
     */
    boolean ismoto = false;
    public static final byte NORMALPOSITION = 20;
    public static final byte FIGHTPOSITION = NORMALPOSITION + 16;
    /**
     * Values of GameState. myPaint has no case for StateLoading, so that value draws nothing.
     */
    static final byte StateShowLogo = 0;
    static final byte StateShowMainMenu = 1;
    static final byte StatePlaying = 2;
    static final byte StateLoading = 3;
    static final byte StateDie = 4;
    static final byte StateMission = 6;
    static final byte StateChangeLevel = 5;
    String stringMaxScore = "\n                排行榜";
    /**
     * Help text, paged ten lines per screen by drawFullScreenSentence; lines break only at the
     * newlines written into it.
     */
    String stringHelp = "[游戏简介]\n\n三国时，刘备向东\n吴借荆州不还，孙权\n使「美人计」，进妹\n予刘备为夫人，诱其\n丧志而疏远属下。后\n孙权闻知刘备西征，\n遣周善接孙夫人和后\n主刘禅回吴，被赵云\n与张飞夺回刘禅。彝\n陵之战，刘备战败，\n有讹言道刘备已死，\n孙夫人伤心不已投江\n而死。\n\n\n\n[操作方法]\n\n左软键：\n系统菜单\n右软键：\n角色系统/取消操作\n方向键/数字键2468：\n控制主角移动;\n双击为跑\n数字键5：\n攻击/确定/对话\n连点数字键5：\n连环攻击\n数字键9：\n释放魔法\n数字键0：\n切换魔法\n数字键3：\n使用血瓶";
    /**
     * drawFullScreenSentence compares its argument with this field and stringHelp by reference to
     * decide whether to draw the paging label, so these exact fields must be passed.
     */
    String stringAbout = "\n[关于]\n\n示例游戏\n工作室\n客服电话：\n000-00000000  \n客服邮箱：\nservice@studio.example\n公司网址：\nwww.studio.example";
    /**
     * Prelude lines that drawLevelLoading scrolls up the screen one pixel per frame.
     */
    String stringPrelude = "\n  滚滚长江东逝水\n  浪花淘尽英雄\n  是非成败转头空\n  青山依旧在\n  几度夕阳红\n  白发鱼樵江渚上\n  惯看秋月春风\n  一壶浊酒喜相逢\n  古今多少事\n  都付笑谈中";
    /**
     * Only the length (5) is used, to wrap the selection; the menu itself is drawn from regions of
     * choice.png.
     */
    String[] mainMenuString = {"新的征途", "继续游戏", "游戏帮助", "关于游戏", "退出游戏"};
    long lastframetime = 0;
    int totlaf = 0, fps = 0;
    /**
     * lastTime marks the end of the previous sleep in run; sleepTime is the pause computed from
     * it.
     */
    long lastTime, sleepTime = 0;
    /**
     * Bit masks of held keys. setkeystate writes them from key events and the draw methods read
     * them during paint. They are static, so all instances share them.
     */
    protected static int key_Statuse = 0;
    protected static int key_Action = 0;
    protected static int key_Prop = 0;
    /**
     * Page of ten lines currently shown by drawFullScreenSentence; it returns to 0 when the page
     * is closed with the right soft key.
     */
    int fullTextPage = 0;// 全屏文字的翻页数

    /**
     * Glyph cell width and extra spacing used by fontdrawString. The width is set on each call: 6
     * for digits and 8 for the font strip.
     */
    int fontWidth = 8;
    int fontOffSet = 0;
    /**
     * Frames left of the level-up rings drawn by DrawEffect; handlegood sets it to 7.
     */
    short effectt = 0;
    public boolean ismusic = true;
    /**
     * Music player. playmusic and closemusic catch every exception, so calling them while it is
     * null has no effect.
     */
    public Player midiPlayer;
    /**
     * menuMainItem is the highlighted main-menu row (0 to 4); currentSystemSelect is the
     * highlighted in-game menu row (0 to 2).
     */
    byte menuMainItem = 0, mainmenutime = 0, currentSystemSelect = 0;
    String[] systemMenuString = {"返回游戏", "保存退出", "游戏帮助"};
    /**
     * levelloadtext is the y of the scrolling prelude. It starts at 170 and drops by one per
     * frame, so the prelude ends after 170 frames, about 13.6 s at 80 ms a frame, unless skipped.
     */
    byte levelloadstate = 0;
    short levelloadtext = 170;
    /**
     * Row of SNPC shown by the dialog: an NPC kind minus 30, or 6 and 7 for the level-up and herb
     * messages set by handlegood.
     */
    short numNPC = 0;// 当前对话的NPC
    /**
     * Line index for each SNPC row. handleGut and handlePass advance it and saveGame keeps it, so
     * NPCs resume at the right line after loading.
     */
    short[] numStr = new short[10];
    /**
     * Dialog lines. Rows 0 to 3 belong to NPC kinds 30 to 33, and rows 6 and 7 to handlegood's
     * messages. Each row is indexed by numStr for that row; an index past the row's end shows an
     * empty text, which closes the dialog.
     */
    String[][] SNPC = {
        {"小孙呀，大姐叫你不要一天舞枪弄棒的，你怎么就是不听呀，女孩子要有女孩子的样子呀，对了，周瑜哥让我叫你去议事厅有事相告", "主公也在议事厅，记得可别带着你的轮子去呀，待会儿又该挨骂了...快去吧", ""}, //0
        {"尚香妹妹，你大哥不喜欢你舞枪弄棒，我和他意见不同，现在周边蟊贼作乱，我们正商量退敌大计却无心顾及蟊贼之乱，探子来报最近蟊贼团出现在城中，你真想表现一番可别怪为兄我没提醒过你哦", "好好表现，不要让我失望 ", "吕布小儿，竟敢来侵犯我", "我要去找援军，小孙，你一定要坚守住"}, //1
        {"小妹，我正头疼呀", "妹妹不要闹了，曹军以逼进，我们正在想对策", "不怕，吕布只有匹夫之勇，用点计策就可打败他了", "军营里的士兵听说曹操来了，出现了好多逃兵，我去阻止"}, //2
        {"现在曹军犯我边境，而蟊贼又乘乱兴风作浪，主公对曹军已操心至极，无暇顾及蟊贼，真是件难办的事情", "小孙，这可是你立大功的好时机", "吕布可是勇猛无比的呀！他可是一挑三打败过刘备和手下三员大将", "这回曹操亲领大军前来，看样子是想一举消灭我们"}, //3
        {"", ""}, //4
        {}, //5
        {"英雄升级"}, //6
        {"获得草药+1"}, //7
        {"任务完成"},};
    /**
     * Story chapter, 0 to 3. It selects the chapter text in stringPass, and each start or restart
     * of play loads level Gut + 1.
     */
    int Gut = 0;
    /**
     * Dialog page of two lines shown by DrawSentenceDialog; every opener of a dialog resets it to
     * 0.
     */
    int dialogPage;
    /**
     * bloodbarset is the active skill slot (0 to 2), cycled by the 0 key. armtime is set to 10 by
     * a 9-key press while it is 0 or less and GameSubState is not 2.
     */
    byte armtime = 0,  proptime = 0, bloodbarset = 1;// 当前选中的技能栏
    /**
     * Row chosen in each skill slot. The skill number is slot * 4 + row, so slot 1 row 2 is skill
     * 6.
     */
    short[] bloodbarsel = new short[3];// 各技能栏选中的技能
    /**
     * Cursor in the skill screen: bagsetx is the slot column (0 to 2) and bagsety the row (0 to
     * 3); both wrap at the ends.
     */
    short bagsetx = 0, bagsety = 0;
    short[][] bagSystem = new short[5][5];
    /**
     * Skill texts indexed by slot * 4 + row, 0 to 11: name, effect and cost, drawn by
     * drawBagSystem.
     */
    String[][] StrSkill =
    {// 技能名称、效果、消耗
        {"仙风云体", "恢复体力", "开启有效"}, // 0
        {"焚琴煮鹤", "攻击+1", "消耗魔法"}, // 1
        {"莲花心经", "防御+1", "被击打消耗魔法：1"}, // 2
        {"天音梵唱", "恢复生命力", "消耗魔法:1"}, // 3
        {"烈刃火钉", "攻击值:2", "消耗魔法:15"}, // 4
        {"舞扇之炎", "攻击值:3", "消耗魔法:20"}, // 5
        {"烈火玄灯", "攻击值:5", "消耗魔法:40"}, // 6
        {"净世劫火", "攻击值:8", "消耗魔法:80"}, // 7
        {"御蜂漫天", "攻击值:", "消耗魔法40"}, // 8
        {"摄魂幻臂", "攻击值:", "消耗魔法40"}, // 9
        {"", "", ""}, // 10
        {"", "", ""}, // 11
    };
    /**
     * Column 0 above 0 marks a learned skill. A new game marks skills 0, 4 and 8, the first row of
     * each slot, and saveGame stores all 48 values as bytes.
     */
    short[][] ProSkil = new short[12][4];// 技能掌握情况，[0]>0 表示已掌握
    /**
     * Last decoded tile triple (picture, pass, spawn). LoadMap keeps it across reads so a repeat
     * code can copy it to the following tiles.
     */
    byte[] mt = new byte[3];// 取地图临时
    /**
     * mleft and mtop are the column and row of a tile in the tile sheet; beginX and beginY are the
     * first map tile drawn.
     */
    int mleft, mtop, beginX, beginY;// 图块在图片中的坐标、地图起始格
    // 攻击种类
    public static final byte[][] attType =
    {// 帧数0,位移1,动作帧2,连击类型3
        {6, 2, 4, 0, 0}, // 0
        {6, 0, 1, 2, 0}, // 1
        {6, 1, 2, 4, 3}, // 2
        {6, 1, 3, 4, 5}, // 3
        {8, 2, 4, 0, 5}, // 4
        {8, 2, 4, 0, 5}, // 5
        {8, 2, 4, 0, 5}, // 6
        {0, 0, 0, 0, 0}, // 7
        {0, 0, 0, 0, 0}, // 8
        {0, 0, 0, 0, 0}, // 9
        {0, 0, 0, 0, 0}, // 10
    };
    /**
     * Standing frames as (x offset, width) pairs in the hero image, two frames per facing, read at
     * facedir * 4 + frame * 2. The length 16 divided by 8 gives the frame count of 2.
     */
    final short[] playerState0 =
    {// 站立
        0, 20, 20, 20, 0, 19, 19, 19, 0, 21, 21, 20, 0, 21, 21, 20,};

    /**
     * Walking frames, in the same pair layout with four frames per facing, read at facedir * 8 +
     * frame * 2.
     */
    final short[] playerState1 =
    {// 走
        60, 18, 40, 20, 78, 20, 40, 20, 57, 19, 38, 19, 76, 18, 38, 19, 63, 23, 41, 22, 86, 22, 41, 22, 63, 23, 41, 22,
        86, 22, 41, 22,};
    /**
     * Running frames, laid out like the walking table.
     */
    final short[] playerState2 =
    {// 跑
        118, 20, 98, 20, 138, 20, 98, 20, 113, 18, 94, 19, 131, 18, 94, 19, 136, 28, 108, 28, 164, 30, 108, 28, 136, 28,
        108, 28, 164, 30, 108, 28,};
    /**
     * Attack poses: five (x offset, width) pairs per facing, read at facedir * 10 + pose * 2, with
     * the pose taken from attType.
     */
    final short[] playerState3 =
    {// 攻击状态
        158, 16, 174, 19, 193, 19, 212, 16, 228, 15, 150, 16, 166, 18, 184, 18, 202, 18, 220, 15, 194, 17, 211, 22, 233,
        20, 253, 19, 272, 19, 194, 17, 211, 22, 233, 20, 253, 19, 272, 19,};
    /**
     * Hero position in screen pixels, plus stats. handlePlayer moves playerX only while it is
     * above 0 or below 155, and heroPow is the damage each bullet hit deals.
     */
    int CurrentFrame = 0, playerX = 0, playerY = 0, fireX = playerX + 15, fireY = playerY + 2, heroLev = 1, heroExp = 0,
    heroPow = 0, heroDef = 0;// 玩家状态
    short heroMHP = 0, heroMMP = 0, heroMPH = 0;// 上限
    short heroHP = 0, heroMP = 0, heroPH = 0;// 当前
    short heroPO = 0;// 技能点
    short playerbx = 0, playerby = 0;
    /**
     * Pixels the hero or the view moved this frame. handleBullet copies them into the steps of
     * type-8 bullets so those follow the hero.
     */
    short playerbxoffset = 0, playerbyoffset = 0;
    /**
     * herbnum is the number of healing herbs (drops raise it up to 9), used by the 3 key;
     * flashtime counts frames of the full-screen flash.
     */
    short herolife = 2, herbnum = 0, flashtime = 0;
    /**
     * 0 standing, 1 moving, 2 attacking; handlePlayer switches on it.
     */
    byte playerState = 0;// 当前玩家状态
    byte currentGun = 0;
    byte currentProp = 0;
    /**
     * facedir is 0 down, 1 up, 2 right, 3 left. It selects the 36-px row of the hero image, the
     * bullet direction and the checkEnemy test.
     */
    byte firedir = 0, facedir = 0;
    /**
     * Frame counter shared by the title blink and the hero animation timing.
     */
    int movetime = 0;
    /**
     * firetime counts down the frames of the current attack, starting from attType column 0.
     */
    short firetime = 0, hidetime = 0;
    byte bodyframe = 0;// 动作帧
    /**
     * supmov means running. setkeystate adds 5 to supmovtim per direction press and drawScreenMap
     * subtracts 1 per frame, so a press while supmovtim is still above 0 pushes it past 5 and
     * starts running. A press at frame 0 gives 5, two frames later it is 3, and a second press
     * makes 8.
     */
    boolean supmov = false;
    short supmovtim = 0;// 跑
    /**
     * attacktype is the attType row in use; nowatt is its offset, and throwfire sets it to 0.
     */
    byte attacktype;
    short nowatt;
    /**
     * showsuper is 1 while a slot-2 effect runs, and supertime counts its frames. supershow rows
     * hold the effect sprites: [0] active, [2] x, [3] y, [4] frame.
     */
    byte showsuper = 0;
    short supertime = 0;
    short[][] supershow = new short[20][6];// 终极技能显示状态,显示状态0,x2,y3,帧4
    /**
     * Explosion frames are groups of four (x, y, width, height) in the explosion image, and the
     * frame count is the row length divided by 4, so row 0 has three frames and row 1 seven.
     * ligType rows are chosen by bullet type * 4 + facing and hold three such frames each in the
     * bullet images; handleBullet ends a bullet on its last frame.
     */
    public static final short[][] ExplodeType =
    {
        {
        0, 0, 21, 38, 21, 0, 27, 38, 48, 0, 16, 38
    },
        {
        0, 0, 26, 39, 0, 0, 26, 39, 26, 0, 29, 39, 26, 0, 29, 39, 55, 0, 30, 39, 55, 0, 30, 39, 55, 0, 30, 39
    },
        {
        0, 0, 0, 0, 0, 0, 0
    },
        {
        0, 0, 0, 0, 0, 0, 0
    },
        {
        0, 0, 0, 0, 0, 0, 0
    },
        {
        0, 0, 0, 0, 0, 0, 0
    },

    },
    ligType =
    {// 发射类型，x,y,w,h
        {
    56, 0, 12, 20, 41, 0, 15, 26, 27, 8, 14, 8
},
        {
        57, 26, 7, 13, 32, 26, 25, 17, 79, 33, 15, 7
    },
        {
        31, 43, 18, 6, 27, 49, 22, 17, 31, 66, 14, 5
    },
        {
        94, 27, 18, 6, 94, 33, 22, 17, 98, 50, 14, 5
    },
        {
        0, 0, 12, 20, 12, 0, 15, 26, 27, 0, 14, 8
    },
        {
        0, 26, 7, 13, 7, 26, 25, 17, 64, 33, 15, 7
    },
        {
        31, 43, 18, 6, 27, 49, 22, 17, 31, 66, 14, 5
    },
        {
        94, 27, 18, 6, 94, 33, 22, 17, 98, 50, 14, 5
    },
        {
        8, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    },

        {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    },
        {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    },
        {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    },
        {
        68, 0, 11, 18, 80, 0, 14, 32, 70, 19, 8, 13
    },
        {
        67, 43, 27, 12, 0, 50, 27, 21, 0, 43, 20, 7
    },
        {
        75, 60, 15, 9, 49, 44, 18, 22, 67, 57, 8, 12
    },
        {
        95, 1, 15, 9, 110, 0, 18, 22, 102, 14, 8, 12
    },
        {
        0, 0, 10, 6, 0, 6, 10, 10, 10, 0, 16, 13, 25, 0, 16, 16, 41, 0, 16, 16, 57, 0, 16, 16, 73, 0, 16, 16, 89, 0, 16,
        16,
    },
        {
        0, 0, 10, 6, 0, 6, 10, 10, 10, 0, 16, 13, 25, 0, 16, 16, 41, 0, 16, 16, 57, 0, 16, 16, 73, 0, 16, 16, 89, 0, 16,
        16,
    },
        {
        0, 0, 10, 6, 0, 6, 10, 10, 10, 0, 16, 13, 25, 0, 16, 16, 41, 0, 16, 16, 57, 0, 16, 16, 73, 0, 16, 16, 89, 0, 16,
        16,
    },
        {
        0, 0, 10, 6, 0, 6, 10, 10, 10, 0, 16, 13, 25, 0, 16, 16, 41, 0, 16, 16, 57, 0, 16, 16, 73, 0, 16, 16, 89, 0, 16,
        16,
    },
        {
        0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6,
    },
        {
        0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6,
    },
        {
        0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6,
    },
        {
        0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6, 0, 0, 10, 6,
    },
        new short[0], new short[0], new short[0], new short[0],
    };
    /**
     * Set by handleEnemy while the hero overlaps an NPC, and also written by collisionbullet. When
     * set, throwfire opens the dialog instead of attacking.
     */
    boolean isNPC = false;
    /**
     * Scenery rows for codes 40 and up, indexed by code - 40: [0] index into imgLand, [1] and [2]
     * source offset, [3] and [4] size, [5] and [6] offsets applied to x and y when drawing with a
     * bottom-left anchor.
     */
    public static final short[][] LandType =
    {// 图片0,offX1,offY2,宽3,高4,x偏移5,y偏移6
        {
        0, 0, 0, 48, 32, 16, 16
    },
        {
        1, 0, 0, 32, 41, 16, 16
    },
        {
        2, 0, 0, 66, 32, 25, 16
    },
        {
        3, 0, 0, 96, 61, 39, 32
    },
        {
        0, 0, 0, 0, 0
    },
        {
        5, 0, 0, 57, 24, 29, 16
    },
        {
        6, 0, 0, 32, 16, 16, 16
    },
        {
        7, 0, 0, 57, 24, 29, 16
    },
        {
        8, 0, 0, 32, 11, 0, 16
    },
        {
        9, 0, 0, 16, 9, 0, 16
    },
        {
        10, 0, 0, 32, 14, 0, 16
    },

    };
    /**
     * Sprite column sequence for walking enemies. The frame counter in enemies[i][6] cycles 0 to 3
     * and maps to columns 0, 1, 0, 2.
     */
    final short[] enemiesAct = {
        0, 1, 0, 2
    };//动画数组
    /**
     * Enemy rows indexed by kind - 21: kinds 21 to 24 use rows 0 to 3 and bosses 36 to 39 use rows
     * 15 to 18. Column 0 is melee damage before heroDef, column 4 the experience given and column
     * 8 the starting HP; kind 22 deals 3, gives 2 and starts with 40 HP.
     */
    static final short[][] EnemyType =
    {// 攻击0,经验4,生命上限8
        {
        2, 2, 2, 2, 1, 1, 1, 1, 25
    },
        {
        3, 3, 3, 2, 2, 2, 2, 1, 40
    },
        {
        2, 2, 2, 2, 2, 2, 2, 1, 35
    },
        {
        3, 3, 3, 2, 2, 2, 2, 1, 40
    },
        new short[0], // 4
        new short[0], // 5
        new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0],
        {
        10, 0, 0, 0, 8, 0, 0, 0, 200
    },
        {
        20, 0, 0, 0, 20, 0, 0, 0, 500
    },
        {
        30, 0, 0, 0, 30, 0, 0, 0, 800
    },
        {
        40, 0, 0, 0, 8, 0, 0, 0, 1100
    },
    };
    /**
     * Height of the black curtain handlePass draws, growing 8 px per frame.
     */
    int passtime = 0;
    /**
     * Chapter texts, indexed by Gut (0 to 3) in handlePass.
     */
    String[] stringPass =
    {
        "蟊贼之乱平息，孙尚香成为东吴名武将之一。建安十二年，曹操大军南征，曹操进攻吕布，派蔡瑁在江夏攻打东吴，并防止孙权从后方攻击曹操。",
        "被曹操打败的吕布无处可逃，被逼进攻孙权，想占领荆州落脚，以养生息。", "曹操率领大军追赶吕布到此，想趁部队士气旺盛，一举攻下孙权，一统江山，实现自己的霸业",
        "建安十三年，曹操大军受挫，为巩固东吴政权并向刘备讨还荆州，孙尚香与刘备联姻。从此得名孙夫人",};

    /**
     * Fixes a 176 x 208 layout, marks no key pending with 8888, sets the logo deadline 3 s ahead
     * and starts the game thread, which begins in the logo state.
     */
    public SSCanvas() {
        going = true;
        currentKeyDown = 8888;
        beginNeedTime = System.currentTimeMillis() + 3000;
        ScreenWidth = 176;
        ScreenHeight = 208;
        BlockHeight = ScreenHeight / 16;
        BlockWidth = ScreenWidth / 16;
        new Thread(this).start();
        if (ismoto) {
            this.yz = -4;
            setFullScreenMode(true);
        }
    }

    /**
     * All drawing and game logic goes through myPaint, called once per frame because run requests
     * a repaint and waits for it.
     */
    protected void paint(Graphics g) {
        myPaint(g);
    }

    /**
     * Each pass repaints and then sleeps so that a frame takes about 80 ms: if the paint took 30
     * ms since lastTime, it sleeps 50; if it took 80 ms or more, it sleeps 15. lastTime is taken
     * after the sleep, so the measured time covers the next pass's paint. The first pass has
     * lastTime 0 and so sleeps 15. Exceptions are printed and the loop goes on; once going is
     * false, SangoSun.instance is asked to destroy the application.
     */
    public void run() {
        GameState = StateShowLogo;
        GameSubState = 0;
        while (going) {
            try {
                updateScreen();
                sleepTime = 80 - (System.currentTimeMillis() - lastTime);
                if (sleepTime <= 0) {
                    sleepTime = 15;
                }
                Thread.sleep(sleepTime);
                lastTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (SangoSun.instance != null) {
            SangoSun.instance.destroyApp(true);
        }
    }

    /**
     * serviceRepaints blocks until the requested paint has run, so one pass of the loop is one
     * complete frame of logic and drawing.
     */
    private void updateScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Dispatches on GameState; each draw method also advances its own state.
     */
    private void myPaint(Graphics g) {
        switch (GameState) {
            case StateShowLogo:
                drawLogo(g);
                break;
            case StateShowMainMenu:
                drawMainMenu(g);
                break;
            case StatePlaying:
                drawScreenMap(g);
                break;
            case StateDie:
                drawDieScreen(g);
                break;
            case StateChangeLevel:
                drawLevelLoading(g);
                break;
            case StateMission:
                drawMissionEnd(g);
                break;
            default:
                break;
        }
    }

    /**
     * Hiding the canvas during play opens the in-game system menu (substate 1), and play logic
     * halts there until the player resumes.
     */
    public void hideNotify() {
        if (GameState == StatePlaying) {
            GameSubState = 1;
        }
    }

    /**
     * Presses are dropped while GameSubState is 5, which in play is the screen flash. Releases
     * still go through, so held bits are cleared.
     */
    protected void keyPressed(int keyCode) {
        if (GameSubState != 5) {
            setkeystate(keyConvert(keyCode), true);
        }
    }

    protected void keyReleased(int keyCode) {
        setkeystate(keyConvert(keyCode), false);
    }

    /**
     * Maps a key code to one of the bit constants, or to 0. Directions come first from the game
     * action, so arrow keys and any digit the device maps to a direction work. Other keys are
     * matched by raw code: digits return their bits, while soft keys return 0 and only rewrite
     * currentKeyDown. currentKeyDown is set to the raw code first, so a 5 press leaves KEY_NUM5
     * there, and that is what the menus compare with.
     */
    private int keyConvert(int src) {
        currentKeyDown = src;
        switch (getGameAction(src)) {
            case UP:
                return keyUP;
            case DOWN:
                return keyDOWN;
            case LEFT:
                return keyLEFT;
            case RIGHT:
                return keyRIGHT;
            default:
                switch (src) {
                    case -22:
                    case 22:
                        currentKeyDown = keyRIGHTBUTTON;// 右功能键
                        break;
                    case -21:
                    case 21:
                        currentKeyDown = keyLEFTBUTTON;// 左功能键
                        break;
                    case -20:
                    case 20:
                        currentKeyDown = keyMIDDLEBUTTON;
                        break;
                    case '*':
                        return KEYSTAR;
                    case '0':
                        return KEYNUM0; // 数字键0
                    case '2':
                        return keyUP;// 上
                    case '3':
                        return KEYNUM3;// 3
                    case '4':
                        return keyLEFT;// 左
                    case '5':
                        return KEYNUM5;// 攻击
                    case '6':
                        return keyRIGHT;// 右
                    case '8':
                        return keyDOWN;// 下
                    case '9':
                        return KEYNUM9;// 魔法
                }
                return 0;
        }
    }

    /**
     * A press adds a direction bit to key_Statuse and also puts it in currentKeyDown; the 5 and 9
     * bits go to key_Action and the 0 and 3 bits to key_Prop. A release clears the same bit, ends
     * running for a direction and resets currentKeyDown to 8888. So currentKeyDown carries a key
     * only from its press until its release or until a draw method consumes it. A keycode of 0, as
     * for soft keys, matches no mask.
     */
    private void setkeystate(int keycode, boolean status) {
        if (status) {
            if (keycode == keyUP || keycode == keyDOWN || keycode == keyLEFT || keycode == keyRIGHT) {
                key_Statuse |= keycode;
                currentKeyDown = keycode;
                supmovtim += 5;
                if (supmovtim > 5) {
                    supmov = true;
                    supmovtim = 0;
                }
            }
            if (keycode == KEYNUM5 || keycode == KEYNUM9) {
                key_Action |= keycode;
            }
            if (keycode == KEYNUM0 || keycode == KEYNUM3) {
                key_Prop |= keycode;
            }
        } else {
            if (keycode == keyUP || keycode == keyDOWN || keycode == keyLEFT || keycode == keyRIGHT) {
                key_Statuse &= (~keycode);
                supmov = false;
            }
            if (keycode == KEYNUM5 || keycode == KEYNUM9) {
                key_Action &= (~keycode);
            }
            if (keycode == KEYNUM0 || keycode == KEYNUM3) {
                key_Prop &= (~keycode);
            }
            currentKeyDown = 8888;
        }
    }

    /**
     * Draws one page of ten lines of str, paging by fullTextPage; lines end only at a newline.
     * Returns 1 when the right soft key closes it, after resetting fullTextPage to 0; otherwise
     * returns 0.
     */
    private byte drawFullScreenSentence(Graphics g, String str) {
        int i = 0;
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        g.setColor(0);
        g.fillRect(0, 0, ScreenWidth, ScreenHeight);
        g.setColor(0xffffff);
        int wl = 10;
        int drawY = 2;
        int drawX = 4;// 左边的写入位置
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        setSmallFont(g);
        int a = 0;
        // Skips to the first character of line fullTextPage * 10. With fullTextPage 2 the loop
        // stops just after the 20th newline.
        while (i < str.length() && a / wl < fullTextPage) {
            if (str.charAt(i) == '\n') {
                a++;
            }
            i++;
        }
        // When the page start is past the end of the text, the page number steps back, so the next
        // frame shows the last page again.
        if (i < str.length()) {
            drawStringToScreen(g, str, drawX, drawY, i, wl, 1000);
        } else {
            fullTextPage--;
        }
        // Paging forward is allowed whenever the current page has text; a move beyond the last
        // page is undone by the step back above on the next frame.
        switch (currentKeyDown) {
            case KEY_NUM5:
            case keyDOWN:
            case keyLEFTBUTTON:
                if (i < str.length()) {
                    fullTextPage++;
                }
                break;
            case keyUP:
                if (fullTextPage > 0) {
                    fullTextPage--;
                }
                break;
            case keyRIGHTBUTTON:
                currentKeyDown = 8888;
                fullTextPage = 0;
                return 1;
            default:
                break;
        }
        currentKeyDown = 8888;
        g.setColor(0xffffff);
        if (str == this.stringHelp || str == this.stringAbout) {
            if (ismoto) {
                g.drawString("翻页", ScreenWidth - 38, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("翻页", 8, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
            }

        }
        if (ismoto) {
            g.drawString("返回", 8, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("返回", ScreenWidth - 38, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
        }
        return 0;
    }

    private void setSmallFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    /**
     * Draws a string from a bitmap strip of glyph cells one character at a time, by clipping to
     * the cell and shifting the strip left. For a one-character string hashCode is its char code,
     * so the shift is (code - 48) cells: '7' (55) moves the 6-px digit strip 42 px left. Type 1
     * uses numImg with 6-px cells and type 0 uses fontImg with 8-px cells. The caller's clip is
     * restored at the end.
     */
    private void fontdrawString(Graphics g, int type, String info, int x, int y) {
        if (type == 1) {
            fontWidth = 6;
        } else {
            fontWidth = 8;
        }
        int i = 0, id = 0, oriX = 0, oriY = 0, width = 0, height = 0;
        oriX = g.getClipX();
        oriY = g.getClipY();
        width = g.getClipWidth();
        height = g.getClipHeight();
        String aChar;
        int textLength = info.length();
        for (i = 0; i < textLength; i++) {
            aChar = info.substring(i, i + 1);
            id = aChar.hashCode();
            id -= 32; // 空出 0-15
            int drawX = fontWidth * i + fontOffSet * i + x;
            int drawY = y;
            if (type == 0) {
                g.setClip(drawX, drawY, fontWidth, fontImg.getHeight());
                g.drawImage(fontImg, drawX - (id - 16) * fontWidth, drawY, Graphics.LEFT | Graphics.TOP);
            }
            if (type == 1) {
                g.setClip(drawX, drawY, 6, numImg.getHeight());
                g.drawImage(numImg, drawX - (id - 16) * 6, drawY, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(oriX, oriY, width, height);
    }

    /**
     * Draws up to wl lines starting at character i, 16 px apart from y + 2. A line ends at a
     * newline (which is not drawn), after ew characters, or at the last character of str. With ew
     * 10, 25 characters without newlines give lines of 10, 10 and 5; ew 1000 means only newlines
     * break lines.
     */
    private void drawStringToScreen(Graphics g, String str, int x, int y, int i, int wl, int ew) {
        String s = "";
        int j = 0;
        int hg = 0;
        while (i < str.length() && j < wl) {
            if (str.charAt(i) != '\n') {
                s += str.charAt(i);
            }
            hg++;
            if (hg >= ew || str.charAt(i) == '\n' || i >= str.length() - 1) {
                g.drawString(s, x, y + (j << 4) + 2, 0);
                j++;
                hg = 0;
                s = "";
            }
            i++;
        }
    }

    /**
     * Draws the w x h region of img that starts at (offX, offY) so that the anchor point named by
     * pos lands at (absDX, absDY). It clips to the target rectangle and draws the whole image
     * shifted by the source offset. With TOP | LEFT, absDX 10 and offX 24, the image is drawn at x
     * -14, putting source column 24 at screen x 10. An unlisted anchor draws nothing, and the
     * previous clip is restored in every case.
     */
    private void drawClip(Graphics g, int absDX, int absDY, Image img, int offX, int offY, int w, int h, int pos) {
        int[] temp =
        {
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        };
        switch (pos) {
            case Graphics.TOP | Graphics.RIGHT:
                g.setClip(absDX - w, absDY, w, h);
                g.drawImage(img, absDX - offX - w, absDY - offY, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                g.setClip(absDX - w, absDY - h, w, h);
                g.drawImage(img, absDX - offX - w, absDY - offY - h, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                g.setClip(absDX - w / 2, absDY - h, w, h);
                g.drawImage(img, absDX - offX - w / 2, absDY - offY - h, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.TOP | Graphics.LEFT:
                g.setClip(absDX, absDY, w, h);
                g.drawImage(img, absDX - offX, absDY - offY, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                g.setClip(absDX, absDY - h / 2, w, h);
                g.drawImage(img, absDX - offX, absDY - offY - h / 2, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                g.setClip(absDX, absDY - h, w, h);
                g.drawImage(img, absDX - offX, absDY - offY - h, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.VCENTER | Graphics.HCENTER:
                g.setClip(absDX - w / 2, absDY - h / 2, w, h);
                g.drawImage(img, absDX - offX - w / 2, absDY - offY - h / 2, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                g.setClip(absDX - w / 2, absDY, w, h);
                g.drawImage(img, absDX - offX - w / 2, absDY - offY, Graphics.LEFT | Graphics.TOP);
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                g.setClip(absDX - w, absDY - h / 2, w, h);
                g.drawImage(img, absDX - offX - w, absDY - offY - h / 2, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                break;
        }
        g.setClip(temp[0], temp[1], temp[2], temp[3]);

    }

    /**
     * Prints the total and free heap sizes to standard output.
     */
    private void printmemory() {
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        System.out.println("total" + total);
        System.out.println("free" + free);
    }

    /**
     * Resets the clip to the whole screen before filling, so an earlier clip does not limit the
     * fill.
     */
    private void cleanScreen(Graphics g, int c) {
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        g.setColor(c);
        g.fillRect(0, 0, ScreenWidth, ScreenHeight);

    }

    /**
     * drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to make the frame exactly
     * width by height.
     */
    private void styleframe(Graphics g, int absDX, int absDY, int width, int height) {
        g.setColor(0xffffff);
        g.drawRect(absDX, absDY, width - 1, height - 1);
    }

    /**
     * Record layout, read back in the same order by loadGame. It holds eight shorts (heroExp,
     * heroMHP, heroMMP, heroMPH, heroHP, heroMP, heroPH, heroPO), five bytes (heroLev, heroPow,
     * heroDef, herbnum, Gut), ten numStr bytes and 12 x 4 ProSkil bytes: 79 bytes in all. Ints
     * are narrowed: writeShort keeps the low 16 bits and writeByte the low 8, so a level above 127
     * reads back negative.
     */
    public void saveGame() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            daos.writeShort(heroExp);
            daos.writeShort(heroMHP);
            daos.writeShort(heroMMP);
            daos.writeShort(heroMPH);
            daos.writeShort(heroHP);
            daos.writeShort(heroMP);
            daos.writeShort(heroPH);
            daos.writeShort(heroPO);
            daos.writeByte(heroLev);
            daos.writeByte(heroPow);
            daos.writeByte(heroDef);
            daos.writeByte(herbnum);
            daos.writeByte(Gut);
            // The idx field serves as the counter, and numStr values are narrowed to bytes.
            for (idx = 0; idx <= 9; idx++) {
                daos.writeByte(numStr[idx]);
            }
            for (int i = 0; i < 12; i++) {
                for (int i1 = 0; i1 < 4; i1++) {
                    daos.writeByte(ProSkil[i][i1]);
                }
            }
            // The bytes are taken before the streams are closed; toByteArray returns everything
            // written so far.
            byte[] saves = baos.toByteArray();
            daos.close();
            baos.close();
            // The save occupies record 1. An empty store gets it from addRecord, which numbers the
            // first record 1, and later saves overwrite it. Every exception is swallowed, so a
            // failed save leaves the previous record as it was.
            RecordStore rs = RecordStore.openRecordStore("kwing_promise", true);
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(saves, 0, saves.length);
            } else {
                rs.setRecord(1, saves, 0, saves.length);
            }
            rs.closeRecordStore();
            rs = null;
            saves = null;
            daos = null;
            baos = null;
            System.gc();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 when the store holds no record, and 1 after reading record 1 back in the order
     * saveGame wrote it. Any exception also returns 1, with the fields read before the failure
     * already replaced. Opening with create set to true makes an empty store if none exists.
     */
    public byte loadGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("kwing_promise", true);
            if (rs.getNumRecords() <= 0) {
                rs.closeRecordStore();
                rs = null;
                return 0;
            } else {
                byte[] load = rs.getRecord(1);
                rs.closeRecordStore();
                ByteArrayInputStream lais = new ByteArrayInputStream(load);
                DataInputStream dais = new DataInputStream(lais);
                heroExp = dais.readShort();
                heroMHP = dais.readShort();
                heroMMP = dais.readShort();
                heroMPH = dais.readShort();
                heroHP = dais.readShort();
                heroMP = dais.readShort();
                heroPH = dais.readShort();
                heroPO = dais.readShort();
                heroLev = dais.readByte();
                heroPow = dais.readByte();
                heroDef = dais.readByte();
                herbnum = dais.readByte();
                Gut = dais.readByte();
                for (idx = 0; idx <= 9; idx++) {
                    numStr[idx] = dais.readByte();
                }
                for (int i = 0; i < 12; i++) {
                    for (int i1 = 0; i1 < 4; i1++) {
                        ProSkil[i][i1] = dais.readByte();
                    }
                }
                dais.close();
                lais.close();
                rs = null;
                load = null;
                lais = null;
                dais = null;
                System.gc();
                return 1;
            }
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * True when the two rectangles overlap. The tests are strict, so rectangles that only share an
     * edge do not collide: (0, 0, 10, 10) and (10, 0, 5, 5) give false. A zero width or height
     * turns a box into a point or line that collides only when it lies strictly inside the other
     * box, which collisionbullet and checkEnemy use.
     */
    public static boolean checkCollision(int scrX1, int scrY1, int w1, int h1, int scrX2, int scrY2, int w2, int h2) {
        if (((scrX1 + w1) > scrX2) && (scrX1 < (scrX2 + w2)) && (scrY1 < (scrY2 + h2)) && ((scrY1 + h1) > scrY2)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Draws one ring of the level-up effect relative to (dx, dy). Level 1 is the smallest and
     * highest, 39 px above dy; level 5 is the widest and lowest, 8 px above.
     */
    private void fightDrawEffect(Graphics g, int level, int dx, int dy) {
        switch (level) {
            case 1:
                g.setColor(0xd8ff00);
                g.drawArc(dx + 10, dy - 39, 10, 3, 0, 360);
                g.drawArc(dx + 11, dy - 39, 9, 2, 0, 360);
                break;
            case 2:
                g.setColor(0x84ff00);
                g.drawArc(dx + 5, dy - 34, 20, 7, 120, 300);
                g.drawArc(dx + 6, dy - 34, 18, 6, 120, 300);
                g.drawArc(dx + 7, dy - 34, 16, 5, 120, 300);
                break;
            case 3:
                g.setColor(0x02f002);
                g.drawArc(dx + 3, dy - 26, 24, 7, 120, 300);
                g.drawArc(dx + 4, dy - 26, 22, 6, 120, 300);
                g.drawArc(dx + 5, dy - 26, 20, 5, 120, 300);
                break;
            case 4:
                g.setColor(0x02f002);
                g.drawArc(dx + 1, dy - 17, 29, 8, 120, 300);
                g.drawArc(dx + 2, dy - 17, 27, 7, 120, 300);
                g.drawArc(dx + 3, dy - 17, 25, 6, 120, 300);
                break;
            case 5:
                g.setColor(0x1d9800);
                g.drawArc(dx, dy - 8, 31, 8, 120, 300);
                g.drawArc(dx + 1, dy - 8, 29, 7, 120, 300);
                g.drawArc(dx + 2, dy - 7, 27, 5, 120, 300);
                break;
            default:
                break;
        }
    }

    /**
     * Each frame while effectt is above 0, it is decremented first and then picks up to three
     * rings. From 7, the first frame shows case 6 (ring 1 at the top) and the last, case 0, shows
     * ring 5 at the bottom, so the rings travel down over seven frames. They are drawn 8 px left
     * of playerX and 32 px below playerY.
     */
    private void DrawEffect(Graphics g) {
        int dX = -8, dY = 32;
        if (effectt > 0) {
            effectt--;
            switch (effectt) {
                case 0:
                    fightDrawEffect(g, 5, playerX + dX, playerY + dY);
                    break;
                case 1:
                    fightDrawEffect(g, 5, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 4, playerX + dX, playerY + dY);
                    break;
                case 2:
                    fightDrawEffect(g, 5, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 4, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 3, playerX + dX, playerY + dY);
                    break;
                case 3:
                    fightDrawEffect(g, 4, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 3, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 2, playerX + dX, playerY + dY);
                    break;
                case 4:
                    fightDrawEffect(g, 3, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 2, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 1, playerX + dX, playerY + dY);
                    break;
                case 5:
                    fightDrawEffect(g, 2, playerX + dX, playerY + dY);
                    fightDrawEffect(g, 1, playerX + dX, playerY + dY);
                    break;
                case 6:
                    fightDrawEffect(g, 1, playerX + dX, playerY + dY);
                    break;
            }
        }
    }

    /**
     * Builds a looping MIDI player from a resource, prefetched and set to volume 40. Every failure
     * is swallowed; if creation fails, midiPlayer keeps its previous value.
     */
    public void initmusic(String filename) {
        try {
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
            midiPlayer.setLoopCount(-1);
            VolumeControl vc = (VolumeControl) midiPlayer.getControl("VolumeControl");
            vc.setLevel(40);
        } catch (Exception ex) {
        }

    }

    /**
     * Starts the player only when sound is on; a missing or failing player is ignored.
     */
    public void playmusic() {
        if (ismusic) {
            try {
                midiPlayer.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops the player and ignores any error, including a null player. It is called on every frame
     * the in-game menu shows.
     */
    public void closemusic() {
        try {
            midiPlayer.stop();
        } catch (Exception ex) {
        }

    }

    /**
     * Substate 0 shows logo1 until beginNeedTime and substate 1 shows logo2 for 3000 ms after
     * that, each centred on white. Each image is loaded on first use and dropped on the change, so
     * only one is in memory. If loading fails, the draw throws and is caught, leaving a white
     * screen. Substate 2 enters the main menu at its title screen (-1).
     */
    private void drawLogo(Graphics g) {
        switch (GameSubState) {
            case 0:
                if (System.currentTimeMillis() < this.beginNeedTime) {
                    if (imgLogo == null) {
                        try {
                            System.gc();
                            imgLogo = Image.createImage("/logo1.png");
                        } catch (Exception e) {
                        }
                    }

                    try {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, ScreenWidth, ScreenHeight);
                        g.drawImage(imgLogo, (ScreenWidth - imgLogo.getWidth()) >> 1,
                                (ScreenHeight - imgLogo.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
                    } catch (Exception e2) {
                    }
                } else {
                    imgLogo = null;
                    System.gc();
                    GameSubState++;
                }
                break;
            case 1:
                if (System.currentTimeMillis() < this.beginNeedTime + 3000) {
                    if (imgLogo == null) {
                        try {
                            System.gc();
                            imgLogo = Image.createImage("/logo2.png");
                        } catch (Exception e) {
                        }
                    }

                    try {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, ScreenWidth, ScreenHeight);
                        g.drawImage(imgLogo, (ScreenWidth - imgLogo.getWidth()) >> 1,
                                (ScreenHeight - imgLogo.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
                    } catch (Exception e2) {

                    }
                } else {
                    imgLogo = null;
                    System.gc();
                    GameSubState++;
                }
                break;

            case 2:
                try {
                    imgLogo = null;
                    System.gc();
                    GameState = StateShowMainMenu;
                    GameSubState = -1;
                    menuMainItem = 0;
                } catch (Exception ex) {

                }
                break;
        }
    }

    /**
     * Loads the images shared by all levels. Loading stops at the first failure, which is printed,
     * leaving the later images unset. interface.png goes into imgLogo, which the in-game menu and
     * the skill screen draw.
     */
    private void loadGamesRes() {
        try {
            numImg = Image.createImage("/num.png");
            imgHero = Image.createImage("/hero.png");
            imgBloodbar = Image.createImage("/bloodbar.png");
            imgLogo = Image.createImage("/interface.png");
            imgLand[0] = Image.createImage("/back00.png");
            imgArm = Image.createImage("/arm.png");
            imgBullet[0] = Image.createImage("/bullet0.png");
            imgBullet[1] = Image.createImage("/bullet1.png");
            imgBullet[2] = Image.createImage("/bullet2.png");
            imgBullet[3] = Image.createImage("/bullet3.png");
            imgBullet[4] = Image.createImage("/bullet4.png");
            imgExplode[0] = Image.createImage("/explode0.png");
            imgExplode[1] = Image.createImage("/explode1.png");
            imgExplode[2] = Image.createImage("/death.png");
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Drops the shared play images so their memory can be reclaimed; loadGamesRes has to run again
     * before play is drawn.
     */
    private void cleanGamesRes() {
        try {
            numImg = null;
            imgHero = null;
            imgBloodbar = null;
            imgLogo = null;
            imgLand[0] = null;
            imgArm = null;
            imgBullet[0] = null;
            imgBullet[1] = null;
            imgBullet[2] = null;
            imgBullet[3] = null;
            imgBullet[4] = null;
            imgExplode[0] = null;
            imgExplode[1] = null;
            imgExplode[2] = null;
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Substate -1 is the title with a blinking prompt, and any key leads to the menu (0). In the
     * menu, selected row r moves to substate r + 1: 1 starts a new game through the prelude, 2
     * continues from the save, 3 and 4 page the help and about texts, and 5 quits. Substate 6 is
     * the sound switch.
     */
    private void drawMainMenu(Graphics g) {
        int length = mainMenuString.length;
        switch (GameSubState) {
            case -1:
                if (imgTitle == null) {
                    try {
                        System.gc();
                        imgLogo = Image.createImage("/choice.png");
                        imgTitle = Image.createImage("/title.png");
                    } catch (Exception e) {

                    }
                }
                g.setClip(0, 0, ScreenWidth, ScreenHeight);
                g.drawImage(imgTitle, 0, 0, Graphics.LEFT | Graphics.TOP);
                drawClip(g, ScreenWidth - 50, 23, imgLogo, 128, 0, 48, 136, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                // The prompt shows while movetime counts 0 to 9 and is hidden on the eleventh
                // frame, when the counter resets.
                if (movetime++ > 9) {
                    movetime = 0;
                } else {
                    g.drawString("任意键继续", ScreenWidth / 2, ScreenHeight + yz - 20, Graphics.TOP | Graphics.LEFT);
                }
                // Any key leaves the title. currentKeyDown is reset so the same press does not
                // also select an item in the menu.
                if (currentKeyDown != 8888) {
                    movetime = 0;
                    GameSubState = 0;
                    currentKeyDown = 8888;
                }
                break;
            case 0:
                if (imgTitle == null) {
                    try {
                        System.gc();
                        imgLogo = Image.createImage("/choice.png");
                        imgTitle = Image.createImage("/title.png");
                    } catch (Exception e) {

                    }
                }
                g.setClip(0, 0, ScreenWidth, ScreenHeight);
                g.setColor(0);
                g.fillRect(0, 0, ScreenWidth, ScreenHeight);
                g.setColor(0);
                g.drawImage(imgTitle, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, ScreenWidth, ScreenHeight);
                setSmallFont(g);
                if (mainmenutime == 4) {
                    mainmenutime = 0;
                }
                drawClip(g, ScreenWidth - 75, 100, imgLogo, 0, 0, 64, 95, Graphics.LEFT | Graphics.TOP);
                // The highlight strip is copied from column 64 of choice.png, at the selected
                // row's 19-px band, over the plain menu image.
                drawClip(g, ScreenWidth - 75, 100 + menuMainItem * 19, imgLogo, 64, menuMainItem * 19, 64, 19,
                        Graphics.LEFT | Graphics.TOP);
                mainmenutime++;
                switch (currentKeyDown) {
                    case keyUP:
                        // Adding length before the modulo keeps the result positive: from row 0,
                        // up gives (0 - 1 + 5) % 5 = 4.
                        menuMainItem = (byte) ((menuMainItem - 1 + length) % length);
                        currentKeyDown = 8888;
                        break;
                    case keyDOWN:
                        menuMainItem = (byte) ((menuMainItem + 1) % length);
                        currentKeyDown = 8888;
                        break;
                    case keyMIDDLEBUTTON:
                    case keyLEFTBUTTON:
                    case keyRIGHTBUTTON:
                    case KEY_NUM5:
                        GameSubState = menuMainItem + 1;
                        currentKeyDown = 8888;
                        break;
                }
                break;
            // New game: the shared images are loaded here, and drawLevelLoading resets the hero
            // after the prelude.
            case 1:
                closemusic();
                imgTitle = null;
                imgLogo = null;
                System.gc();
                loadGamesRes();
                GameState = StateChangeLevel;
                GameSubState = 0;
                currentKeyDown = 8888;
                break;
            // Continue: new-game values are set first and loadGame then overwrites them with the
            // saved ones, so with no save this starts level 1 with fresh stats. imgMap is cleared
            // so LoadMap reloads the level images, and play starts at level Gut + 1.
            case 2:
                cleanScreen(g, 0);
                g.setColor(0xffffff);
                g.drawString("装载中...", 50, 60, Graphics.TOP | Graphics.LEFT);
                closemusic();
                imgTitle = null;
                imgLogo = null;
                System.gc();
                loadGamesRes();
                this.Score = 0;
                beginX = offsetX = 0;
                herolife = 1;
                heroLev = 1;
                heroExp = 0;
                heroHP = heroMHP = 100;
                heroMP = heroMMP = 50;
                heroPH = heroMPH = 50;
                heroPow = 5;
                heroDef = 1;
                heroPO = 0;
                playerX = 100;
                playerY = 160;
                Gut = 0;
                Score = 0;
                herolife = 1;
                for (int i1 = 0; i1 <= 9; i1++) {
                    numStr[i1] = 0;
                }
                for (int i = 0; i < 12; i++) {
                    for (int i1 = 0; i1 < 4; i1++) {
                        ProSkil[i][i1] = 0;
                    }
                }
                ProSkil[0][0] = 1;
                ProSkil[4][0] = 1;
                ProSkil[8][0] = 1;
                loadGame();
                imgMap = null;
                currentLevel = (short) (Gut + 1);
                LoadMap(currentLevel);
                gameinit();
                GameState = StatePlaying;
                GameSubState = 0;
                break;
            case 3:
                if (drawFullScreenSentence(g, this.stringHelp) != 0) {
                    GameSubState = 0;
                }
                break;
            case 4:
                if (drawFullScreenSentence(g, this.stringAbout) != 0) {
                    GameSubState = 0;
                }
                break;
            // Clearing going ends the run loop, which then destroys the application.
            case 5:
                closemusic();
                going = false;
                break;
            // The left soft key toggles ismusic; while it is off, the player is stopped on every
            // frame of this screen.
            case 6:
                g.setClip(0, 0, ScreenWidth, ScreenHeight);
                g.setColor(0);
                g.fillRect(0, 0, ScreenWidth, ScreenHeight);
                g.setColor(0xffffff);
                setSmallFont(g);
                g.setColor(0xffffff);
                g.drawString("更改", 5, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
                g.drawString("返回", ScreenWidth - 38, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
                g.drawString("声音：", 46, 55, Graphics.TOP | Graphics.LEFT);
                if (ismusic) {
                    g.drawString("开 ", 94, 55, Graphics.TOP | Graphics.LEFT);
                } else {
                    closemusic();
                    g.drawString("关 ", 94, 55, Graphics.TOP | Graphics.LEFT);
                }
                switch (currentKeyDown) {
                    case keyRIGHTBUTTON:
                        GameState = StateShowMainMenu;
                        GameSubState = 0;
                        currentKeyDown = 8888;
                        break;
                    case keyLEFTBUTTON:
                        this.ismusic = !this.ismusic;
                        currentKeyDown = 8888;
                        break;
                }
                break;
        }
    }

    /**
     * In-game menu over the paused play screen. Up and down wrap over three rows, and 5 or the
     * left soft key picks: resume (substate 0); save and quit (play images are dropped, then
     * saveGame runs, then the main menu shows); or help (substate 4, which returns here). The
     * right soft key resumes. currentKeyDown is reset at the end of every frame, so each press
     * acts once.
     */
    private void drawGameSystemMenu(Graphics g) {
        int length = systemMenuString.length;
        cleanScreen(g, 0xd1bc90);
        drawClip(g, 30, ScreenHeight - 102, imgLogo, 38, 80, 110, 102, Graphics.LEFT | Graphics.TOP);
        styleframe(g, 48, 50, 84, 70);
        g.setColor(156, 113, 68);
        int pStringy = 58;
        setSmallFont(g);
        for (idx = 0; idx < 3; idx++) {
            g.setColor(0xffffff);
            if (idx == currentSystemSelect) {
                g.setColor(0xff0000);
            }
            g.drawString(systemMenuString[idx], 58, pStringy + idx * 17, Graphics.TOP | Graphics.LEFT);
        }
        switch (currentKeyDown) {
            case keyUP:
                currentSystemSelect = (byte) ((currentSystemSelect - 1 + length) % length);
                break;
            case keyDOWN:
                currentSystemSelect = (byte) ((currentSystemSelect + 1) % length);
                break;
            case keyLEFTBUTTON:
            case KEY_NUM5:
                switch (currentSystemSelect) {
                    case 0:
                        GameSubState = 0;
                        break;
                    case 1:
                        cleanGamesRes();
                        System.gc();
                        saveGame();
                        GameState = StateShowMainMenu;
                        GameSubState = 0;
                        break;
                    case 2:
                        GameSubState = 4;
                        break;
                    case 3:
                        GameSubState = 4;
                        break;
                }
                break;
            case keyRIGHTBUTTON:
                GameSubState = 0;
                break;
        }
        currentKeyDown = 8888;
    }

    /**
     * Prepares a level just loaded: resets scroll, animation and the slot-2 effect, and clears the
     * active flag of every enemy, bullet, explosion and scenery slot. The hero moves to the other
     * half of the screen: with playerY below 96 it goes to 128 with the view 165 px down,
     * otherwise to 32 at the top. A new game's playerY of 160 gives 32.
     */
    private void gameinit() {
        mleft = 0;
        mtop = 0;
        beginY = 0;
        offsetY = 0;
        CurrentFrame = 0;
        playerbxoffset = playerbyoffset = 0;
        playerState = 0;
        showsuper = 0;
        if (playerY < 96) {
            playerY = 128;
            offsetY = 165;
        } else {
            playerY = 32;
            offsetY = 0;
        }
        for (int i = 0; i < 10; i++) {
            enemies[i][0] = 0;
        }
        for (int i = 0; i < 100; i++) {
            bullet[i][0] = 0;
        }
        for (int i = 0; i < 50; i++) {
            explode[i][0] = 0;
            landform[i][0] = 0;
        }
    }

    /**
     * Draws nothing. It restores HP, MP and stamina to their maximums, reloads the first level of
     * the current chapter (Gut + 1) and resumes play in the same frame. logicHandle cleared imgMap
     * beforehand, so the level images load again.
     */
    private void drawDieScreen(Graphics g) {
        System.gc();
        heroHP = heroMHP;
        heroMP = heroMMP;
        heroPH = heroMPH;
        playerX = 100;
        playerY = 160;
        currentLevel = (short) (Gut + 1);
        LoadMap(currentLevel);
        gameinit();
        GameState = StatePlaying;
        GameSubState = 0;
        currentKeyDown = 8888;
    }

    /**
     * Ending screen; either soft key drops the play images and returns to the main menu.
     */
    private void drawMissionEnd(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, ScreenWidth, ScreenHeight);
        g.setColor(0xffffff);
        g.drawString("剧终", 56, 35, Graphics.TOP | Graphics.LEFT);
        if (ismoto) {
            g.drawString("返回", 8, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("返回", ScreenWidth - 38, ScreenHeight + yz - 22, Graphics.TOP | Graphics.LEFT);
        }
        switch (currentKeyDown) {
            case keyLEFTBUTTON:
            case keyRIGHTBUTTON:
                cleanGamesRes();
                GameState = StateShowMainMenu;
                GameSubState = 0;
                menuMainItem = 0;
                currentKeyDown = 8888;
                break;
        }
    }

    /**
     * Substate 0 scrolls the prelude up until levelloadtext reaches 0 or the right soft key skips
     * it; either way levelloadtext is reset to 176. Substate 1 then sets new-game stats and skills
     * and loads level 0 (map00.dat) into play.
     */
    private void drawLevelLoading(Graphics g) {
        switch (GameSubState) {
            case 0:
                cleanScreen(g, 0);
                styleframe(g, 0, 0, ScreenWidth, ScreenHeight);
                setSmallFont(g);
                g.setColor(0xffffff);
                // With ew 1000, lines break only at newlines; up to 27 lines are drawn, starting
                // at the current scroll y.
                drawStringToScreen(g, stringPrelude, 3, levelloadtext--, 0, 27, 1000);
                if (levelloadtext == 0) {
                    Score = 0;
                    herolife = 1;
                    if (levelloadstate == 0) {
                        imgTitle = null;
                        System.gc();
                        GameSubState = 1;
                        levelloadtext = 176;
                    }
                }
                styleframe(g, 0, ScreenHeight - 25, ScreenWidth, 25);
                g.setColor(0);
                g.setClip(0, 0, ScreenWidth, ScreenHeight);
                g.fillRect(0, ScreenHeight + yz - 20, ScreenWidth, 30);
                g.setColor(0xffffff);
                g.drawString("跳过", 134, ScreenHeight + yz - 20, Graphics.LEFT | Graphics.TOP);
                switch (currentKeyDown) {
                    case keyRIGHTBUTTON:
                        if (levelloadstate == 0) {
                            levelloadtext = 176;
                            imgTitle = null;
                            System.gc();
                            GameSubState++;
                        }
                        currentKeyDown = 8888;
                        break;
                }
                break;
            case 1:
                cleanScreen(g, 0);
                g.setColor(0xffffff);
                g.drawString("装载中...", 50, 60, Graphics.TOP | Graphics.LEFT);
                Score = 0;
                beginX = offsetX = 0;
                herbnum = 0;
                herolife = 1;
                heroLev = 1;
                heroExp = 0;
                heroHP = heroMHP = 100;
                heroMP = heroMMP = 50;
                heroPH = heroMPH = 50;
                heroPow = 5;
                heroDef = 1;
                heroPO = 0;
                playerX = 100;
                playerY = 160;
                Gut = 0;
                Score = 0;
                herolife = 1;
                currentLevel = 0;
                for (int i1 = 0; i1 <= 9; i1++) {
                    numStr[i1] = 0;
                }
                for (int i = 0; i < 12; i++) {
                    for (int i1 = 0; i1 < 4; i1++) {
                        ProSkil[i][i1] = 0;
                    }
                }
                ProSkil[0][0] = 1;
                ProSkil[4][0] = 1;
                ProSkil[8][0] = 1;
                LoadMap(currentLevel);
                gameinit();
                GameState = StatePlaying;
                GameSubState = 0;
                break;
        }
    }

    /**
     * Event 0 advances to the next level while currentLevel is below 53, and otherwise shows the
     * ending. Event 1 goes back one level. Event 2 is death: it costs a tenth of the experience
     * (57 becomes 52) and hands over to drawDieScreen. Levels reached through events 0 and 1 keep
     * the loaded images, since imgMap is not cleared here.
     */
    private void logicHandle(int event) {
        switch (event) {
            case 0:
                if (currentLevel < 53) {
                    currentLevel++;
                    LoadMap(currentLevel);
                    gameinit();
                    GameState = StatePlaying;
                    GameSubState = 0;
                } else {
                    imgBoss[0] = null;
                    System.gc();
                    GameState = StateMission;
                    GameSubState = 0;
                }
                break;
            case 1:
                currentLevel--;
                LoadMap(currentLevel);
                gameinit();
                GameState = StatePlaying;
                GameSubState = 0;
                break;
            case 2:
                heroExp -= heroExp / 10;
                GameState = StateDie;
                imgMap = null;
                GameSubState = 1;
                currentKeyDown = 8888;
                break;
        }
    }

    /**
     * Substate 0 runs one frame of play, and the order matters. drawMap spawns enemies and scenery
     * as tiles come into view; handleEnemy sets isNPC before handlePlayer decides between
     * attacking and talking; handlePlayer may scroll through handleMove before scenery and bullets
     * are drawn; and the HUD goes on top. The other substates are 1 in-game menu, 2 skill screen,
     * 3 dialog, 4 help, 5 screen flash and 6 chapter end.
     */
    private void drawScreenMap(Graphics g) {
        switch (GameSubState) {
            case 0:
                if (supmovtim > 0) {
                    supmovtim--;
                }
                drawBackground(g);
                handleEnemy(g);
                handlePlayer(g);
                handleLandForm(g);
                handleBullet(g);
                if (showsuper == 1) {
                    handleSuper(g);
                }
                handleExplode(g);
                drawBlood(g);
                DrawEffect(g);
                switch (currentKeyDown) {
                    case keyRIGHTBUTTON:
                        GameSubState = 2;
                        currentKeyDown = 8888;
                        break;
                    case keyLEFTBUTTON:
                        currentSystemSelect = 0;
                        GameSubState = 1;
                        currentKeyDown = 8888;
                        break;
                }
                break;
            case 1:
                closemusic();
                drawGameSystemMenu(g);
                break;
            case 2:
                drawBagSystem(g);
                break;
            case 3:
                // Text is SNPC[numNPC][numStr[numNPC]]; past the end of that row (row 4 has two
                // entries, row 5 none) the line is empty and the dialog closes.
                DrawSentenceDialog(g, numStr[numNPC] < SNPC[numNPC].length ? SNPC[numNPC][numStr[numNPC]] : "");
                break;
            case 4:
                if (drawFullScreenSentence(g, this.stringHelp) != 0) {
                    GameSubState = 1;
                    g.setClip(0, 0, ScreenWidth, ScreenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, ScreenWidth, ScreenHeight);
                }
                break;
            // Flash: ten frames alternating black and red behind the enemies and hero, then 10 HP
            // off every live enemy and a return to play.
            case 5:
                int color = 0;
                if (flashtime++ > 8) {
                    GameSubState = 0;
                    flashtime = 0;
                    for (int i = 0; i < 10; i++) {
                        if (enemies[i][0] == 1) {
                            enemies[i][4] -= 10;
                        }
                    }
                }
                if (flashtime == 0 || flashtime == 2 || flashtime == 4 || flashtime == 6 || flashtime == 8) {
                    color = 0xff0000;
                } else {
                    color = 0x000000;
                }
                cleanScreen(g, color);
                handleEnemy(g);
                handlePlayer(g);
                break;
            case 6:
                handlePass(g);
                break;
        }
    }

    // 对话结束后推进剧情
    private void handleGut() {
        if (numNPC == 0) {
            if (numStr[0] == 0) {
                numStr[0]++;
            }
        }
    }

    /**
     * Two-line dialog box at the bottom, ten characters per line, paged by dialogPage. When the
     * page passes the end of the text, the dialog closes, dialogPage returns to 0 and handleGut
     * advances the story. An empty string closes it on the first frame.
     */
    private void DrawSentenceDialog(Graphics g, String info) {
        int hf = 0;// 当前行已写字数
        // The box fills the bottom 38 px of the screen, above the yz adjustment.
        int y = ScreenHeight + yz - 38;
        int wl = 2;// 每页行数
        int boxH = 38;
        int boxW = ScreenWidth;
        int drawX = 4;
        int i = 0;
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        setSmallFont(g);
        g.setColor(0);
        g.fillRect(0, y, boxW, boxH);
        g.setColor(0xffffff);
        g.drawRect(0, y, boxW - 1, boxH - 1);
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        int ew = ScreenWordsN;
        i = 0;
        // Page skipping counts lines the same way drawStringToScreen wraps them (ew 10), so the
        // skipped text ends where the page starts. With dialogPage 1, the first two lines are
        // skipped: 20 characters, or less if newlines come first.
        int a = 0;

        // 跳过已翻过的页
        while (i < info.length() && a / wl < dialogPage) {
            hf++;
            if (hf >= ew || info.charAt(i) == '\n') {
                hf = 0;
                a++;
            }
            i++;
        }
        g.setColor(0xffffff);
        if (i < info.length()) {
            drawStringToScreen(g, info, drawX, y, i, wl, ew);
        } else {
            dialogPage = 0;
            this.GameSubState = 0;
            handleGut();
        }
        switch (currentKeyDown) {
            case keyDOWN:
            case keyMIDDLEBUTTON:
                dialogPage++;
                break;
            case keyUP:
                if (dialogPage > 0) {
                    dialogPage--;
                }
                break;
        }
        // 5 presses come through key_Action, and each advances a page. Clearing key_Action
        // afterwards makes a held 5 count once and keeps the press that closes the dialog from
        // also starting an attack.
        if (key_Action == KEYNUM5) {
            dialogPage++;
        }
        key_Action = 0;
        currentKeyDown = 8888;
    }

    private void drawBackground(Graphics g) {
        drawMap(g);
    }

    /**
     * Stamina and MP bars are 50 * current / max px wide: heroPH 25 of 50 fills 25 px of its 50-px
     * bar. The HP bar is 100 * current / max px. The max values must not be 0.
     */
    private void drawBlood(Graphics g) {
        g.setColor(0);
        g.fillRect(94, ScreenHeight + yz - 33 + 18, 50, 1);
        g.fillRect(94, ScreenHeight + yz - 33 + 22, 50, 1);
        g.fillRect(56, ScreenHeight + yz - 33 + 26, 95, 2);
        g.setColor(0xffff00);
        g.fillRect(94, ScreenHeight + yz - 33 + 18, 50 * heroPH / heroMPH, 1);
        g.setColor(0x1ceb00);
        g.fillRect(94, ScreenHeight + yz - 33 + 22, 50 * heroMP / heroMMP, 1);
        g.setColor(0xff4e00);
        g.fillRect(56, ScreenHeight + yz - 33 + 26, 100 * heroHP / heroMHP, 1);
        g.setColor(0xbb0d00);
        g.fillRect(56, ScreenHeight + yz - 33 + 27, 100 * heroHP / heroMHP, 1);
        g.drawImage(imgBloodbar, 0, ScreenHeight + yz - 33, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffff00);
        if (bloodbarset == 0) {
            g.fillArc(10, ScreenHeight + yz - 33 + 11, 13, 13, 0, 360);
        }
        if (bloodbarset == 1) {
            g.fillArc(32, ScreenHeight + yz - 33 + 16, 13, 13, 0, 360);
        }
        if (bloodbarset == 2) {
            g.fillArc(46, ScreenHeight + yz - 33 + 5, 13, 13, 0, 360);
        }
        // Each slot's icon is cell (slot * 4 + chosen row) of the 12-px icon strip, the same
        // numbering as StrSkill.
        drawClip(g, 10, ScreenHeight + yz - 33 + 11, imgArm, 12 * (0 + bloodbarsel[0]), 0, 12, 12,
                Graphics.LEFT | Graphics.TOP);
        drawClip(g, 32, ScreenHeight + yz - 33 + 16, imgArm, 12 * (4 + bloodbarsel[1]), 0, 12, 12,
                Graphics.LEFT | Graphics.TOP);
        drawClip(g, 46, ScreenHeight + yz - 33 + 5, imgArm, 12 * (8 + bloodbarsel[2]), 0, 12, 12,
                Graphics.LEFT | Graphics.TOP);
        fontdrawString(g, 1, "" + herbnum, 168, ScreenHeight + yz - 33 + 22);
        if (bloodbarsel[0] == 0) { // 仙风云体，不跑时恢复体力

            if (!supmov) {
                if (heroPH < heroMPH) {
                    heroPH++;
                }
            }
        }
        // Converts MP into HP one point per frame while HP is below its maximum and MP is 0 or
        // more.
        if (bloodbarsel[0] == 3) { // 天音梵唱，消耗魔法值恢复生命值
            if (heroHP < heroMHP) {
                if (heroMP >= 0) {
                    heroHP++;
                    heroMP--;
                }
            }
        }
        // handlePlayer has already read the 9 bit this frame; clearing it here makes one press
        // cast once. A press finds armtime at 0 or less and sets it to 10, and later presses
        // toggle currentGun.
        if (key_Action == KEYNUM9) {
            if (armtime <= 0 && GameSubState != 2) {
                armtime = 10;
            } else {
                currentGun = (byte) (1 - currentGun);
            }
            key_Action = 0;
        }
        // bloodbarset++ compares the old value, so 0 goes to 1, 1 to 2, and 2 back to 0.
        if (key_Prop == KEYNUM0) {
            if (bloodbarset++ >= 2) {
                bloodbarset = 0;
            }
            key_Prop = 0;
        }
        // A herb heals 30 HP, capped at 95, so 80 becomes 95. With no herbs, the press is just
        // cleared.
        if (key_Prop == KEYNUM3) {
            if (herbnum > 0) {
                heroHP += 30;
                if (heroHP >= 95) {
                    heroHP = 95;
                }
                herbnum--;
            }
            key_Prop = 0;
        }
    }

    /**
     * Skill screen: the cursor picks slot bagsetx and row bagsety, which is skill bagsetx * 4 +
     * bagsety (column 1, row 2 is skill 6). It shows the hero's stats in the digit font and the
     * skill's texts. The left soft key puts a learned skill into its slot, and the middle soft key
     * learns it for one skill point. Directions wrap.
     */
    private void drawBagSystem(Graphics g) {
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        g.setColor(0x7b6436);
        g.fillRect(25, 63, 120, 20);
        g.fillRect(0, 100, 20, 80);
        g.setColor(0xbca574);
        g.fillRect(0, 187, 110, 15);
        g.setColor(0x382600);
        if (ProSkil[bagsetx * 4 + bagsety][0] > 0) {
            // Dark boxes on the bottom strip appear at the left when the skill under the cursor is
            // learned, and at the right when skill points remain.
            g.fillRect(0, 187, 52, 15);
        }
        if (heroPO > 0) {
            g.fillRect(66, 187, 52, 15);
        }
        g.setColor(0xd1bc90);
        g.fillRect(27 + bagsetx * 39, 65, 36, 15);
        // Highlights the chosen slot's column and the cursor row; the slot's equipped icon is
        // drawn at its row, and the cursor skill's icon at (40, 85).
        g.fillRect(3, 104 + (bagsety * 20), 15, 12);
        g.drawImage(imgLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawClip(g, 3, 104 + bloodbarsel[bagsetx] * 20, imgArm, 12 * (bagsetx * 4 + bloodbarsel[bagsetx]), 0, 12, 12,
                Graphics.LEFT | Graphics.TOP);
        drawClip(g, 40, 85, imgArm, 12 * (bagsetx * 4 + bagsety), 0, 12, 12, Graphics.LEFT | Graphics.TOP);
        setSmallFont(g);
        g.setColor(0);
        fontdrawString(g, 1, "" + heroHP, 55, 12);
        fontdrawString(g, 1, "" + heroMHP, 79, 12);
        fontdrawString(g, 1, "" + heroExp, 125, 12);
        fontdrawString(g, 1, "" + heroPH, 48, 26);
        fontdrawString(g, 1, "" + heroMPH, 74, 26);
        fontdrawString(g, 1, "" + heroMP, 118, 26);
        fontdrawString(g, 1, "" + heroMMP, 143, 26);
        fontdrawString(g, 1, "" + heroLev, 42, 40);
        fontdrawString(g, 1, "" + heroPow, 78, 40);
        fontdrawString(g, 1, "" + heroDef, 113, 40);
        fontdrawString(g, 1, "" + heroPO, 148, 40);
        g.drawString(StrSkill[bagsetx * 4 + bagsety][0], 55, 85, 0);
        if (ProSkil[bagsetx * 4 + bagsety][0] == 0) {
            g.drawString("未掌握", 55, 103, 0);
        } else {
            g.drawString("掌握", 55, 103, 0);
        }
        g.drawString(StrSkill[bagsetx * 4 + bagsety][1], 30, 150, 0);
        g.drawString(StrSkill[bagsetx * 4 + bagsety][2], 30, 167, 0);

        switch (currentKeyDown) {
            case keyRIGHTBUTTON:
                GameSubState = 0;
                currentKeyDown = 8888;
                break;
            case keyLEFTBUTTON:// 装备
                if (ProSkil[bagsetx * 4 + bagsety][0] > 0) {
                    bloodbarsel[bagsetx] = bagsety;
                    currentKeyDown = 8888;
                }
                break;
            case keyMIDDLEBUTTON:// 学习技能
                // Takes one skill point for an unlearned skill; ProSkil[n][0] is raised only up to 1.
                if (heroPO > 0) {
                    if (ProSkil[bagsetx * 4 + bagsety][0] < 1) {
                        heroPO--;
                        ProSkil[bagsetx * 4 + bagsety][0]++;
                    }
                }
                currentKeyDown = 8888;
                break;
        }
        // Only a single held direction matches. key_Statuse is cleared after a move, so a held key
        // moves the cursor once per press.
        switch (key_Statuse) {
            case keyLEFT:
                if (bagsetx > 0) {
                    bagsetx--;
                } else {
                    bagsetx = 2;
                }
                key_Statuse = 0;
                break;
            case keyRIGHT:
                if (bagsetx < 2) {
                    bagsetx++;
                } else {
                    bagsetx = 0;
                }
                key_Statuse = 0;
                break;
            case keyUP:
                if (bagsety > 0) {
                    bagsety--;
                } else {
                    bagsety = 3;
                }
                key_Statuse = 0;
                break;
            case keyDOWN:
                if (bagsety < 3) {
                    bagsety++;
                } else {
                    bagsety = 0;
                }
                key_Statuse = 0;
                break;
        }
    }

    /**
     * If imgMap is null, the level images are loaded first, chosen by the ten-level band of
     * currentLevel, so callers set currentLevel to id beforehand. Then the map file is read: id 3
     * gives map03.dat and id 12 gives map12.dat. Any read failure is swallowed, leaving the arrays
     * filled only as far as reading got.
     */
    private void LoadMap(int id) {
        if (imgMap == null) {
            for (int i = 1; i < 10; i++) {
                imgLand[i] = null;
            }
            for (int i = 0; i < 5; i++) {
                imgEnemy[i] = null;
            }
            System.gc();
            try {
                if (currentLevel < 10) {
                    imgEnemy[0] = Image.createImage("/enemy0.png");
                    imgMap = Image.createImage("/map0.png");
                    imgLand[1] = Image.createImage("/back11.png");
                    imgLand[2] = Image.createImage("/back12.png");
                    imgLand[3] = Image.createImage("/back13.png");
                    imgLand[4] = Image.createImage("/back14.png");
                }
                if (currentLevel >= 10 && currentLevel < 20) {
                    imgBoss[0] = Image.createImage("/boss0.png");
                    imgEnemy[1] = Image.createImage("/enemy1.png");
                    imgEnemy[2] = Image.createImage("/enemy2.png");
                    imgMap = Image.createImage("/map1.png");
                    imgLand[5] = Image.createImage("/back21.png");
                    imgLand[6] = Image.createImage("/back22.png");
                }
                if (currentLevel >= 20 && currentLevel < 30) {
                    imgBoss[1] = Image.createImage("/boss1.png");
                    imgEnemy[2] = Image.createImage("/enemy2.png");
                    imgEnemy[3] = Image.createImage("/enemy3.png");
                    imgMap = Image.createImage("/map2.png");
                    imgLand[7] = Image.createImage("/back31.png");
                    imgLand[8] = Image.createImage("/back32.png");
                    imgLand[9] = Image.createImage("/back33.png");
                    imgLand[10] = Image.createImage("/back34.png");

                }
                if (currentLevel >= 30 && currentLevel < 40) {
                    imgBoss[2] = Image.createImage("/boss2.png");
                    imgEnemy[3] = Image.createImage("/enemy3.png");
                    imgEnemy[4] = Image.createImage("/enemy4.png");
                    imgMap = Image.createImage("/map2.png");
                    imgLand[7] = Image.createImage("/back31.png");
                    imgLand[8] = Image.createImage("/back32.png");
                    imgLand[9] = Image.createImage("/back33.png");
                    imgLand[10] = Image.createImage("/back34.png");
                }
                if (currentLevel >= 40 && currentLevel < 50) {
                    imgBoss[3] = Image.createImage("/boss3.png");
                    imgEnemy[2] = Image.createImage("/enemy2.png");
                    imgEnemy[4] = Image.createImage("/enemy4.png");
                    imgEnemy[1] = Image.createImage("/enemy1.png");
                    imgEnemy[2] = Image.createImage("/enemy2.png");
                    imgMap = Image.createImage("/map1.png");
                    imgLand[5] = Image.createImage("/back21.png");
                    imgLand[6] = Image.createImage("/back22.png");
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
        int k = 0;// 剩余重复次数
        String filename = null;
        InputStream is = null;
        DataInputStream dis = null;
        try {
            if (id < 10) {
                filename = "map0" + id + ".dat";
            } else {
                filename = "map" + id + ".dat";
            }
            is = SangoSun.instance.getClass().getResourceAsStream(filename);
            dis = new DataInputStream(is);
            // Width and height are stored as single bytes; negative values are mapped back to 128
            // to 255.
            mapWidth = dis.readByte();
            if (mapWidth < 0) {
                mapWidth = (short) (256 + mapWidth);
            }
            mapHeight = dis.readByte();
            if (mapHeight < 0) {
                mapHeight = (short) (256 + mapHeight);
            }
            mapPic = new byte[mapWidth][mapHeight];
            mapPass = new byte[mapWidth][mapHeight];
            mapNPC = new byte[mapWidth][mapHeight];
            byte byt = 0;
            k = 0;
            idx = 0;
            // Tiles are stored column by column. Each is either three bytes (picture, pass, spawn)
            // or the code -2 followed by a short n, which repeats the last triple n times in all:
            // the current tile plus n - 1 more, counted down in k. So -2 followed by 5 fills five
            // tiles with the previous values.
            while (idx < mapWidth) {
                mapY = 0;
                while (mapY < mapHeight) {
                    if (k > 0) {
                        --k;
                    } else {
                        byt = dis.readByte();
                        // -2 后跟上一格的重复次数
                        if (byt == -2) {
                            k = (short) (dis.readShort() - 1);
                        } else {
                            mt[0] = byt;
                            mt[1] = dis.readByte();
                            mt[2] = dis.readByte();
                        }
                    }
                    mapPic[idx][mapY] = mt[0];
                    mapPass[idx][mapY] = mt[1];
                    mapNPC[idx][mapY] = mt[2];
                    mapY++;
                }
                idx++;
            }
            dis.close();
            dis = null;
            is = null;
        } catch (Exception e) {
        }
    }

    /**
     * Draws a 12 x 13 block of tiles from the first visible one, each clipped to its 16-px cell.
     * Picture value v is read from an 8-tile-wide sheet at row v >> 3 and column v - row * 8: 19
     * gives row 2, column 3, source (48, 32). Value 0 is left undrawn. Spawn codes are consumed
     * here, so an enemy or scenery item appears when its tile is first drawn and never again for
     * this load; if its slot array is full, the spawn is lost.
     */
    private void drawMap(Graphics g) {
        beginX = offsetX / 16;
        beginY = offsetY / 16;
        for (int i = beginX; i < beginX + 12; i++) {
            for (int k = beginY; k < beginY + 13; k++) {
                mtop = mapPic[i][k] >> 3;
                mleft = mapPic[i][k] - (mtop << 3);
                g.setClip(i * 16 - offsetX, k * 16 - offsetY, 16, 16);
                if (mapPic[i][k] != 0) {
                    g.drawImage(imgMap, i * 16 - (mleft << 4) - offsetX, k * 16 - (mtop << 4) - offsetY,
                            Graphics.LEFT | Graphics.TOP);
                }
                if (mapNPC[i][k] >= 20 && mapNPC[i][k] < 40) {
                    addEnemy(mapNPC[i][k], i * 16 - offsetX, k * 16 - offsetY);
                    mapNPC[i][k] = -1;
                }
                if (mapNPC[i][k] >= 40) {
                    addLandForm(mapNPC[i][k], i * 16 - offsetX, k * 16 - offsetY);
                    mapNPC[i][k] = -1;
                }
            }
        }
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
    }

    /**
     * Tests the tile under screen point (scrX + 14, scrY) after adding the scroll. Any nonzero
     * pass value blocks. A point outside the map throws inside the try and counts as blocked, so
     * the map edges stop movement.
     */
    private boolean checkMoveMap(int scrX, int scrY) {
        boolean passable = true;
        int mx = (scrX + 14 + offsetX) / 16, my = (scrY + offsetY) / 16;
        if (mx > 53 && my > 12) {
            return false;
        }
        try {
            if (this.mapPass[mx][my] != 0) {
                passable = false;
            }
        } catch (Exception ex) {
            passable = false;
        }
        return passable;
    }

    /**
     * Returns 0 when the hero box at (x, y), shaped for direction dir (0 down, 1 up, 2 right, 3
     * left, as facedir), overlaps a live enemy's box; otherwise it returns -1. Callers move only
     * on -1. Box sizes depend on the enemy kind. For sideways moves the enemy box has width 0, so
     * it is a vertical line that blocks only when it lies strictly inside the hero box.
     */
    private int checkEnemy(int dir, int x, int y) {
        int tempDx = 0, tempDy = 0, rel = 0, tempyw = 0;
        for (int i = 0; i < 10; i++) {
            if (enemies[i][0] == 1) {
                if (enemies[i][1] == 30) {
                    tempDx = 10;
                    tempDy = 17;
                    tempyw = 10;
                }
                if (enemies[i][1] == 31 || enemies[i][1] == 32 || enemies[i][1] == 33 || enemies[i][1] == 34) {
                    tempDx = 10;
                    tempDy = 17;
                    tempyw = 10;
                }
                if (enemies[i][1] == 21) {
                    tempDx = 19;
                    tempDy = 15;
                }
                if (enemies[i][1] == 22) {
                    tempDx = 10;
                    tempDy = 17;
                }
                if (enemies[i][1] == 23) {
                    tempDx = 10;
                    tempDy = 15;
                }
                if (enemies[i][1] == 24) {
                    tempDx = 10;
                    tempDy = 15;
                }
                if (enemies[i][1] == 36 || enemies[i][1] == 37 || enemies[i][1] == 38) {
                    tempDx = 18;
                    tempDy = 18;
                }
                if (dir == 1) {// 上
                    rel = 0;
                    if (checkCollision(x, y, 20, 25, enemies[i][2], enemies[i][3] + tempDy, tempDx, rel)) {
                        return 0;
                    }
                }
                if (dir == 2) {// 右
                    rel = tempDy - 5;
                    if (checkCollision(x, y, 17, 16, enemies[i][2], enemies[i][3] - tempyw, 0, rel)) {
                        return 0;
                    }
                }
                if (dir == 3) {// 左
                    rel = tempDy - 5;
                    if (checkCollision(x, y, 17, 16, enemies[i][2] + tempDx, enemies[i][3] - tempyw, 0, rel)) {
                        return 0;
                    }
                }
                if (dir == 0) {// 下
                    rel = 0;
                    if (checkCollision(x, y, 17, 20, enemies[i][2], enemies[i][3] - tempDy, tempDx, rel)) {
                        return 0;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Runs the hero for one frame, checking first whether HP at 0 or below triggers death. State 0
     * stands and starts attacks or spells; state 1 walks or runs and scrolls; state 2 plays an
     * attack with its lunge and combo window. The sprite row comes from facedir, and the frame is
     * drawn last.
     */
    private void handlePlayer(Graphics g) {
        if (heroHP <= 0) {
            logicHandle(2);
        }
        short offX = 0;
        int absDY = 0, dataW = 20, dataH = 32, dx = 0, dy = 0;
        if (facedir == 0) {
            absDY = 0;
            dataH = 36;
        }
        if (facedir == 1) {
            absDY = 36;
            dataH = 36;
        }
        if (facedir == 2) {
            absDY = 72;
            dataH = 36;
        }
        if (facedir == 3) {
            absDY = 108;
            dataH = 36;
        }
        switch (playerState) {
            case 0:// 普通状态
                short standFrames = (short) playerState0.length;
                standFrames /= 8;
                // movetime++ compares the old value, so the standing frame advances every fourth
                // frame.
                if (movetime++ > 2) {
                    movetime = 0;
                    bodyframe++;
                }
                if (bodyframe > standFrames - 1) {
                    bodyframe = 0;
                }
                offX = playerState0[facedir * 4 + bodyframe * 2];
                dataW = playerState0[facedir * 4 + bodyframe * 2 + 1];
                if (key_Statuse != 0) {
                    playerState = 1;
                }
                if (key_Action == KEYNUM5) { // 普通攻击
                    throwfire((byte) 1);
                }
                // Spells need only heroMP above 0, not the full cost. In slot 1, rows 0 and 1 fire
                // attack kinds 6 and 5 for 15 and 20 MP, row 2 places eight type-8 bullets around
                // the hero for 40, and row 3 starts the screen flash for 40. In slot 2, rows 0 and
                // 1 start handleSuper for 40 and 60. Slot 0 has no cast; its effects are passive,
                // in drawBlood.
                if (key_Action == KEYNUM9) { // 释放魔法
                    if (bloodbarset == 1) {
                        if (bloodbarsel[1] == 0) {
                            if (heroMP > 0) {
                                heroMP -= 15;
                                throwfire((byte) 6);
                            }
                        }
                        if (bloodbarsel[1] == 1) {
                            if (heroMP > 0) {
                                heroMP -= 20;
                                throwfire((byte) 5);
                            }
                        }
                        if (bloodbarsel[1] == 2) { // 八方发射
                            if (heroMP > 0) {
                                heroMP -= 40;
                                // handleBullet replaces the steps of these type-8 bullets with the
                                // hero's movement each frame, so after creation they follow the
                                // hero.
                                addBullet((short) 0, (short) 0, (short) 8, playerX - 24 + firedir * 10, playerY + 10);
                                addBullet((short) 0, (short) 1, (short) 8, playerX + 10 + firedir * 10, playerY + 10);
                                addBullet((short) 0, (short) 2, (short) 8, playerX - 8 + firedir * 10, playerY + 25);
                                addBullet((short) 0, (short) 3, (short) 8, playerX - 8 + firedir * 10, playerY - 10);
                                addBullet((short) 0, (short) 4, (short) 8, playerX - 20 + firedir * 10, playerY + 20);
                                addBullet((short) 0, (short) 5, (short) 8, playerX - 20 + firedir * 10, playerY - 5);
                                addBullet((short) 0, (short) 6, (short) 8, playerX + 5 + firedir * 10, playerY + 20);
                                addBullet((short) 0, (short) 7, (short) 8, playerX + 5 + firedir * 10, playerY - 5);
                            }
                        }
                        if (bloodbarsel[1] == 3) { // 全屏闪烁
                            if (heroMP > 0) {
                                heroMP -= 40;
                                GameSubState = 5;
                            }
                        }
                    }
                    if (bloodbarset == 2) { // 终极技能
                        if (bloodbarsel[2] == 0) {
                            if (heroMP > 0) {
                                heroMP -= 40;
                                showsuper = 1;
                                supertime = 0;
                            }
                        }
                        if (bloodbarsel[2] == 1) {
                            if (heroMP > 0) {
                                heroMP -= 60;
                                showsuper = 1;
                                supertime = 0;
                            }
                        }
                    }
                }
                break;
            case 1:// 移动状态
                playerbxoffset = 0;
                playerbyoffset = 0;
                // Walking moves 4 px and changes frame every third frame. Running moves 6 px,
                // changes frame every frame and costs one stamina per frame, dropping back to
                // walking at 0 stamina.
                if (!supmov) {
                    offstep = 4;
                    short walkFrames = (short) playerState1.length;
                    walkFrames /= 8;
                    if (movetime++ > 1) {
                        movetime = 0;
                        bodyframe++;
                    }
                    if (bodyframe > walkFrames - 1) {
                        bodyframe = 0;
                    }
                    offX = playerState1[facedir * 8 + bodyframe * 2];
                    dataW = playerState1[facedir * 8 + bodyframe * 2 + 1];
                } else {
                    offstep = 6;
                    short runFrames = (short) playerState2.length;
                    runFrames /= 8;
                    if (movetime++ >= 0) {
                        movetime = 0;
                        bodyframe++;
                        if (heroPH > 0) {
                            heroPH--;
                        } else {
                            supmov = false;
                        }
                    }
                    if (bodyframe > runFrames - 1) {
                        bodyframe = 0;
                    }
                    offX = playerState2[facedir * 8 + bodyframe * 2];
                    dataW = playerState2[facedir * 8 + bodyframe * 2 + 1];
                }
                // Only a single direction bit matches a case, and with no key held the hero stops.
                // Each direction checks the tile at a test point and any enemy in the way, then
                // either scrolls the view, when the hero is past the scroll line and map remains,
                // or moves the hero on screen.
                switch (key_Statuse) {
                    case 0:
                        playerState = 0;
                        break;
                    case keyLEFT:
                        facedir = 3;
                        // Left moves test the tile 16 px left of the hero at foot height (playerY
                        // + 34); the other directions test points near the hero's own column.
                        if (checkMoveMap(playerX - 16, playerY + 34)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerX < 80 && offsetX > 4) {
                                    handleMove(1);
                                    playerbxoffset = (short) (-offstep);
                                } else if (playerX > 0) {
                                    playerX -= offstep;
                                    playerbxoffset = (short) (-offstep);
                                }
                            }
                        }
                        break;
                    case keyRIGHT:
                        facedir = 2;
                        if (checkMoveMap(playerX, playerY + 34)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                // Scrolls right when the hero is beyond x 88 and at least a screen
                                // of map lies ahead. For a 30-tile map, (30 - 1) * 16 - offsetX >=
                                // 176 holds up to offsetX 288.
                                if (playerX > 88 && ((mapWidth - 1) * 16 - offsetX >= ScreenWidth)) {
                                    handleMove(0);
                                    playerbxoffset = offstep;
                                } else if (playerX < 155) {
                                    playerX += offstep;
                                    playerbxoffset = offstep;
                                }
                            }
                        }
                        break;
                    case keyUP:
                        facedir = 1;
                        if (checkMoveMap(playerX - 5, playerY + 10)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerY < 80 && offsetY > 4) {
                                    handleMove(2);
                                    playerbyoffset = (short) (-offstep);
                                } else if (playerY > 0) {
                                    playerY -= offstep;
                                    playerbyoffset = (short) (-offstep);
                                }
                            }
                        }
                        break;
                    case keyDOWN:
                        facedir = 0;
                        if (checkMoveMap(playerX - 5, playerY + 34 + offstep)) { // 适应角色高度

                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerY > 88 && mapHeight * 16 - offsetY >= ScreenHeight) {
                                    handleMove(3);
                                    playerbyoffset = offstep;
                                } else if (playerY < 155) {
                                    playerY += offstep;
                                    playerbyoffset = offstep;
                                }
                            }
                        }
                        break;
                }
                if (key_Action == KEYNUM5) { // 普通攻击
                    if (!supmov) {
                        throwfire((byte) 1);
                    } else {
                        throwfire((byte) 4);
                    }
                }
                break;
            case 2:// 攻击状态
                // The lunge happens while firetime is 2 or more. It moves the hero attType column
                // 1 pixels toward facedir per frame, with the same tile and enemy checks as
                // walking.
                if (firetime >= 2) {
                    if (facedir == 1) {
                        if (checkMoveMap(playerX - 5, playerY + 10)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerY > 0) {
                                    playerY -= attType[attacktype][nowatt + 1];
                                }
                            }
                        }
                    }
                    if (facedir == 0) {
                        if (checkMoveMap(playerX - 5, playerY + 38)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerY < 155) {
                                    playerY += attType[attacktype][nowatt + 1];
                                }
                            }
                        }
                    }
                    if (facedir == 2) {
                        if (checkMoveMap(playerX, playerY + 34)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerX < 155) {
                                    playerX += attType[attacktype][nowatt + 1];
                                }
                            }
                        }
                    }
                    if (facedir == 3) {
                        if (checkMoveMap(playerX - 16, playerY + 34)) {
                            if (checkEnemy(facedir, playerX, playerY) != 0) {
                                if (playerX > 0) {
                                    playerX -= attType[attacktype][nowatt + 1];
                                }
                            }
                        }
                    }
                }
                // The pose index from attType selects the attack frame among the facing's five
                // poses.
                offX = playerState3[facedir * 10 + attType[attacktype][nowatt + 2] * 2];
                dataW = playerState3[facedir * 10 + attType[attacktype][nowatt + 2] * 2 + 1];

                // Without a chain, the attack ends once firetime passes 0. With a chain, a 5 press
                // after firetime drops below the chain number starts that attack. For kind 1 (6
                // frames, chain 2) the window opens when firetime has fallen to 1 and to 0, and
                // the attack ends at 0 if nothing is pressed.
                if (attType[attacktype][nowatt + 3] == 0) {
                    if (firetime-- <= 0) {
                        playerState = 0;
                        supmov = false;
                    }
                } else if (firetime-- > 0) {
                    if (key_Action == KEYNUM5) {
                        if (firetime < attType[attacktype][nowatt + 3]) {
                            offX = playerState3[facedir * 10];
                            dataW = playerState3[facedir * 10 + 1];
                            throwfire(attType[attacktype][nowatt + 3]);
                        }
                    }
                } else {
                    playerState = 0;
                }
                break;
        }
        drawClip(g, playerX + dx, playerY + dy, imgHero, offX, absDY, dataW, dataH, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Facing an NPC, the attack key opens its dialog from page 0. Otherwise it starts attack kind:
     * attType row kind sets the duration, the hero enters state 2, and a hero bullet of type kind
     * - 1 flies in facedir. Kind 1 gives a 6-frame attack with a type-0 bullet.
     */
    private void throwfire(byte kind) {
        if (isNPC) {
            key_Action = 0;
            dialogPage = 0;
            GameSubState = 3;
        } else {
            attacktype = kind;
            nowatt = 0;
            firetime = attType[attacktype][nowatt];
            key_Action = 0;
            playerState = 2;
            addBullet((short) 0, facedir, (short) (kind - 1), playerX, playerY);
        }
    }

    /**
     * The effect is chosen by bloodbarsel[2], the row chosen for slot 2. Row 0 places one sprite
     * per live enemy (at most 20) and takes 1 HP off every live enemy for 23 frames, so a 25-HP
     * enemy is left with 2. Row 1 takes 10 HP off once at the start and shows its sprites for 5
     * frames.
     */
    private void handleSuper(Graphics g) {// 终极技能
        if (bloodbarsel[2] == 0) {// 全屏持续伤害
            if (supertime == 0) {
                for (int i = 0; i < 10; i++) {
                    if (enemies[i][0] == 1) {
                        for (int j = 0; j < 20; j++) {
                            if (supershow[j][0] == 0) {
                                supershow[j][0] = 1;
                                supershow[j][2] = (short) (enemies[i][2] - 10);
                                supershow[j][3] = (short) (enemies[i][3] + 10);
                                supershow[j][4] = (short) (Math.abs(random.nextInt()) % 2);
                                System.out.println(supershow[j][4]);
                                break;
                            }
                        }
                    }
                }
                supertime++;
            }
            if (supertime++ < 24) {
                for (int i = 0; i < 20; i++) {
                    if (supershow[i][0] == 1) {
                        drawClip(g, supershow[i][2], supershow[i][3], imgBullet[2], supershow[i][4] * 12, 0, 12, 12,
                                Graphics.LEFT | Graphics.TOP);
                        // Sprites drift 2 px right and 1 px up per frame and alternate between
                        // their two frames.
                        supershow[i][2] += 2;
                        supershow[i][3]--;
                        supershow[i][4] = (short) (1 - supershow[i][4]);
                    }
                }
                for (int i = 0; i < 10; i++) {
                    if (enemies[i][0] == 1) {
                        enemies[i][4]--;
                    }
                }

            } else {
                for (int i = 0; i < 20; i++) {
                    supershow[i][0] = 0;
                }
                supertime = 0;
                showsuper = 0;
            }
        }
        if (bloodbarsel[2] == 1) {// 全屏一次性伤害
            if (supertime == 0) {
                for (int i = 0; i < 10; i++) {
                    if (enemies[i][0] == 1) {
                        for (int j = 0; j < 20; j++) {
                            if (supershow[j][0] == 0) {
                                supershow[j][0] = 1;
                                supershow[j][2] = enemies[i][2];
                                supershow[j][3] = (short) (enemies[i][3] + 20);
                                // The 10 HP come off as each sprite is placed, so only enemies
                                // that found a free row lose them.
                                enemies[i][4] -= 10;
                                break;
                            }
                        }
                    }
                }
                supertime++;
            }
            if (supertime++ < 6) {
                for (int j = 0; j < 20; j++) {
                    if (supershow[j][0] == 1) {
                        g.drawImage(imgBullet[3], supershow[j][2], supershow[j][3], Graphics.LEFT | Graphics.TOP);
                    }
                }
            } else {
                for (int j = 0; j < 20; j++) {
                    supershow[j][0] = 0;
                }
                supertime = 0;
                showsuper = 0;
            }
        }
    }

    /**
     * Takes the first free of 50 slots, placed 10 px right of and 10 px above (x, y); when all
     * slots are busy, the explosion is dropped.
     */
    private void addExplode(short kind, short value, short x, short y) {
        int i = 0;
        for (i = 0; i < 50; i++) {
            if (explode[i][0] == 0) {
                explode[i][0] = 1;
                explode[i][1] = kind;
                explode[i][2] = (short) (x + 10);
                explode[i][3] = (short) (y - 10);
                explode[i][4] = value; // 显示内容
                explode[i][5] = 0;
                break;
            }
        }
    }

    /**
     * Advances and draws every active explosion, with frames taken from ExplodeType. The slot is
     * freed on its last frame, which is still drawn, so kind 0 shows three frames and kind 1
     * seven. The value picks the image: 0 draws from imgExplode[0] and 2 from imgExplode[2].
     */
    private void handleExplode(Graphics g) {
        short offX = 0;
        short offY = 0;
        short dataW = 0;
        short dataH = 0;
        short frames = 0;
        for (int i = 0; i < 50; i++) {
            if (explode[i][0] == 1) {// 已经激活了
                if (explode[i][1] <= 10) {
                    frames = (short) (ExplodeType[explode[i][1]].length >> 2);
                    offX = ExplodeType[explode[i][1]][explode[i][5] * 4];
                    offY = ExplodeType[explode[i][1]][explode[i][5] * 4 + 1];
                    dataW = ExplodeType[explode[i][1]][explode[i][5] * 4 + 2];
                    dataH = ExplodeType[explode[i][1]][explode[i][5] * 4 + 3];
                    if (explode[i][5] == frames - 1) {
                        explode[i][0] = 0;
                    }
                    explode[i][5]++;
                }
                if (explode[i][1] == 10) {
                    if (explode[i][5]++ > 3) {
                        explode[i][0] = 0;
                    }
                    explode[i][3] -= 2;
                    fontdrawString(g, 0, "" + explode[i][4], explode[i][2], explode[i][3]);
                }
                if (explode[i][1] != 10) {
                    drawClip(g, explode[i][2], explode[i][3], imgExplode[explode[i][4]], offX, offY, dataW, dataH,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Sets a new bullet's step from owner, type and direction, and puts it in the first free of
     * 100 slots; when all are busy it is dropped. Hero bullets (who 0) move 5 px per frame, 7 for
     * type 4 and 0 for type 8. Direction 0 goes down at speed + 4, 1 up, 2 right and 3 left, and
     * types below 4 also drift down when moving sideways: type 0 to the right steps (5, 5). Enemy
     * bullets (who 1) move 4 px, and directions 4 to 7 are diagonal at half the vertical speed.
     */
    private void addBullet(short who, short kind, short life, int x, int y) {
        short stepX = 0;
        short stepY = 0;
        int speed = 0;
        if (who == 0) {
            speed = 5;
            if (life == 4) {
                speed = 7;
            }
            if (life == 8) {
                speed = 0;
            }
            switch (life) {
                case 0:
                    speed = 5;
                    break;
            }
            switch (kind) {
                case 0:
                    stepY = (short) (speed + 4);
                    x += 2;
                    break;
                case 1:
                    stepY = (short) (-speed);
                    x -= 4;
                    break;
                case 2:
                    x += 5;
                    stepX = (short) speed;
                    if (life < 4) {
                        stepY = (short) speed;
                    }
                    break;
                case 3:
                    stepX = (short) (-speed);
                    if (life < 4) {
                        stepY = (short) speed;
                    }
                    break;
            }
        }
        if (who == 1) {
            switch (life) {
                case 0:
                    speed = 4;
                    break;
                case 1:
                    speed = 4;
                    break;
            }
            switch (kind) {
                case 0:
                    stepY = (short) (-speed);
                    break;
                case 1:
                    stepX = (short) (speed);
                    break;
                case 2:
                    stepX = (short) (-speed);
                    break;
                case 3:
                    stepY = (short) (speed);
                    break;
                case 4:
                    stepY = (short) (-speed / 2);
                    stepX = (short) (-speed);
                    break;
                case 5:
                    stepY = (short) (-speed / 2);
                    stepX = (short) (speed);
                    break;
                case 6:
                    stepY = (short) (speed / 2);
                    stepX = (short) (-speed);
                    break;
                case 7:
                    stepY = (short) (speed / 2);
                    stepX = (short) (speed);
                    break;
            }
        }
        for (int i = 0; i < 100; i++) {// 找空位添加
            if (bullet[i][0] == 0) {
                bullet[i][0] = 1;
                bullet[i][1] = who;
                bullet[i][2] = life;
                bullet[i][3] = (short) x;
                bullet[i][4] = (short) y;
                bullet[i][5] = stepX;
                bullet[i][6] = stepY;
                bullet[i][7] = 0;
                if (who == 1) {
                    bullet[i][8] = kind;
                }
                break;
            }
        }
    }

    /**
     * Moves each active bullet by its step, animates and draws it, then runs collisionbullet. Hero
     * bullets of types 0 to 7 play the three frames of ligType row type * 4 + facedir and end on
     * the last. Type 8 follows the hero and drains 1 MP every ten frames until MP runs out. Enemy
     * bullets end after 16 frames.
     */
    private void handleBullet(Graphics g) {
        for (int i = 0; i < 100; i++) {
            if (bullet[i][0] == 1) {
                bullet[i][3] += bullet[i][5];
                bullet[i][4] += bullet[i][6];
                if (bullet[i][1] == 0) {// 玩家子弹
                    if (bullet[i][2] <= 7)
                    {
                        if (bullet[i][7] >= ligType[bullet[i][2] * 4].length / 4 - 1) {
                            bullet[i][0] = 0;
                        }
                        // The frame row uses the hero's current facing, so turning changes the
                        // sprite of bullets in flight.
                        short t1 = ligType[bullet[i][2] * 4 + facedir][bullet[i][7] * 4 + 0];
                        short t2 = ligType[bullet[i][2] * 4 + facedir][bullet[i][7] * 4 + 1];
                        short t3 = ligType[bullet[i][2] * 4 + facedir][bullet[i][7] * 4 + 2];
                        short t4 = ligType[bullet[i][2] * 4 + facedir][bullet[i][7] * 4 + 3];
                        if (bullet[i][2] < 4) {
                            drawClip(g, bullet[i][3], bullet[i][4], imgBullet[0], t1, t2, t3, t4,
                                    Graphics.LEFT | Graphics.TOP);
                        } else {
                            drawClip(g, bullet[i][3], bullet[i][4], imgBullet[1], t1, t2, t3, t4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        if (bullet[i][2] == 7) {
                            drawClip(g, bullet[i][3], bullet[i][4], imgBullet[1], t1, t2, t3, t4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        bullet[i][7]++;
                    }
                    if (bullet[i][2] == 8)// 跟随玩家，持续消耗魔法
                    {
                        bullet[i][5] = playerbxoffset;
                        bullet[i][6] = playerbyoffset;
                        if (bullet[i][7]++ > 8) {
                            bullet[i][7] = 0;

                            if (heroMP-- <= 0) {
                                bullet[i][0] = 0;
                            }
                        }
                        drawClip(g, bullet[i][3], bullet[i][4], imgBullet[1], 25 + bullet[i][7] * 17, 0, 17, 17,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                if (bullet[i][1] == 1) // 敌人子弹
                {
                    bullet[i][7]++;
                    if (bullet[i][7] > 15) {
                        bullet[i][0] = 0;
                    }
                    // Enemy bullet sprites are 23 x 13 cells chosen by direction: 4 at (0, 0), 5
                    // at (23, 0), 6 at (0, 13), 7 at (23, 13).
                    int tx = 23, ty = 13, ax = 0, ay = 0;
                    if (bullet[i][8] == 5) {
                        ax = 23;
                        ay = 0;
                    }
                    if (bullet[i][8] == 6) {
                        ay = 13;
                    }
                    if (bullet[i][8] == 7) {
                        ax = 23;
                        ay = 13;
                    }
                    drawClip(g, bullet[i][3], bullet[i][4], imgBullet[4], ax, ay, tx, ty, Graphics.LEFT | Graphics.TOP);
                }
                collisionbullet(i);
            }
        }
    }

    /**
     * A bullet in a blocked tile ends. Hero bullets are tested as the point (x + 8, y + 10)
     * against each enemy's box, sized by kind. A hit does not end the bullet, so it can hit again
     * on later frames. NPC kinds 30 and 31 set isNPC, which turns off damage for that slot alone.
     */
    private void collisionbullet(int i) {
        int rx = 0, ry = 0, r1x = 0, r1y = 0;
        if (!checkMoveMap(bullet[i][3], bullet[i][4]) && bullet[i][0] == 1) {
            bullet[i][0] = 0;
        }
        if (bullet[i][1] == 0 && bullet[i][0] == 1) {
            for (int j = 0; j < 10; j++) {
                isNPC = false;
                // rx and ry are the enemy box size chosen by kind; kinds 30 and 31 are NPCs and
                // take no damage.
                if (enemies[j][1] == 30) {
                    rx = 48;
                    ry = 40;
                    isNPC = true;
                }
                if (enemies[j][1] == 31) {
                    rx = 40;
                    ry = 40;
                    isNPC = true;
                }
                if (enemies[j][1] == 21) {
                    rx = 29;
                    ry = 25;
                }
                if (enemies[j][1] == 22) {
                    rx = 29;
                    ry = 25;
                }
                if (enemies[j][1] == 23) {
                    rx = 16;
                    ry = 34;
                }
                if (enemies[j][1] >= 36) {
                    rx = 30;
                    ry = 34;
                }
                if (enemies[j][0] == 1) {
                    if (bullet[i][0] == 1) {
                        if (enemies[j][4] >= 0) {
                            if (checkCollision(bullet[i][3] + 8, bullet[i][4] + 10, r1x, r1y, enemies[j][2],
                                    enemies[j][3], rx, ry)) {
                                // Each hit restores 1 MP up to the maximum and takes heroPow HP.
                                // An enemy at exactly 0 HP can still be hit; handleEnemy removes
                                // enemies once their HP is below 0.
                                if (!isNPC) {
                                    if (heroMP < heroMMP) {
                                        heroMP += 1;
                                    }
                                    enemies[j][4] -= heroPow;
                                    addExplode((short) 0, (short) 0, enemies[j][2], enemies[j][3]);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Enemy bullets are points tested against a 30 x 30 box at the hero, and a hit ends the
        // bullet.
        if (bullet[i][1] == 1) {
            if (bullet[i][0] == 1) {
                if (checkCollision(bullet[i][3], bullet[i][4], r1x, r1y, playerX + 5, playerY, 30, 30)) {
                    bullet[i][0] = 0;
                    heroHP -= bulletType[bullet[i][2]][3];
                }
            }
        }
    }

    /**
     * Takes the first free of 50 scenery slots with no pending shift; when all are busy, the
     * scenery is dropped.
     */
    private void addLandForm(short kind, int x, int y) {
        int tx = 0, i;
        for (i = 0; i < 50; i++) {
            if (landform[i][0] == 0) {
                landform[i][0] = 1;
                landform[i][1] = kind;
                landform[i][2] = (short) x;
                landform[i][3] = (short) y;
                landform[i][4] = (short) tx;
                landform[i][5] = 0;
                landform[i][6] = 0;
                break;
            }
        }
    }

    /**
     * Draws scenery codes 40 to 59 through LandType when roughly on screen. Codes 60 to 66 are
     * portals, drawn with imgLand[0], that fire when they overlap an 18 x 30 box at the hero. 60
     * and 61 go one level forward or back. 62, 64, 65 and 66 jump to levels 11, 21, 31 and 41, and
     * 63 to Gut + 1, since logicHandle(0) adds one to the level set first. Jumps clear imgMap so
     * the new band's images load.
     */
    private void handleLandForm(Graphics g) {
        for (int i = 0; i < 50; i++) {
            if (landform[i][0] == 1) {
                if (!(landform[i][2] < -40 || landform[i][2] > 214 || landform[i][3] <= -16 || landform[i][2] > 214 || landform[i][1] >= 60)) {
                    drawClip(g, landform[i][2] - LandType[landform[i][1] - 40][5],
                            landform[i][3] + LandType[landform[i][1] - 40][6], imgLand[LandType[landform[i][1] - 40][0]],
                            LandType[landform[i][1] - 40][1], LandType[landform[i][1] - 40][2],
                            LandType[landform[i][1] - 40][3], LandType[landform[i][1] - 40][4], Graphics.BOTTOM | Graphics.LEFT);
                }
                if (landform[i][1] == 60) { // 下一关
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        logicHandle(0);
                    }
                }
                if (landform[i][1] == 61) { // 上一关
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        logicHandle(1);
                    }
                }
                if (landform[i][1] == 63) { // 跳转关卡
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        imgMap = null;
                        System.gc();
                        // Setting currentLevel to Gut before logicHandle(0), which adds one, makes
                        // the jump land on level Gut + 1.
                        currentLevel = (short)Gut;
                        logicHandle(0);
                    }
                }
                if (landform[i][1] == 62) { // 跳转关卡
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        imgMap = null;
                        System.gc();
                        currentLevel = 10;
                        logicHandle(0);
                    }
                }
                if (landform[i][1] == 64) { // 跳转关卡
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        imgMap = null;
                        System.gc();
                        currentLevel = 20;
                        logicHandle(0);
                    }
                }
                if (landform[i][1] == 65) { // 跳转关卡
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        imgMap = null;
                        System.gc();
                        currentLevel = 30;
                        logicHandle(0);
                    }
                }
                if (landform[i][1] == 66) { // 跳转关卡
                    g.drawImage(imgLand[0], landform[i][2], landform[i][3] - 16, Graphics.LEFT | Graphics.TOP);
                    if (checkCollision(landform[i][2], landform[i][3], 16, 16, playerX, playerY, 18, 30)) {
                        imgMap = null;
                        System.gc();
                        currentLevel = 40;
                        logicHandle(0);
                    }
                }
                // The scroll shift from handleMove is applied after drawing, so a scrolled item is
                // drawn at its old place for one frame.
                landform[i][2] += landform[i][5];
                landform[i][3] += landform[i][6];
                landform[i][5] = 0;
                landform[i][6] = 0;
            }
        }

    }

    /**
     * Fills the first free of 10 enemy slots, facing up (1). The move timer starts at 30, so a
     * ranged enemy fires on its first frame. HP comes from EnemyType column 8: 25 for kind 21 and
     * 200 for kind 36, while NPC kinds 30 to 35 get 0 HP. When all slots are busy, the enemy is
     * dropped.
     */
    private void addEnemy(short kind, int x, int y) {
        short HP = 0;
        int tx = 5, timer = 30;
        int frame = 0, dir = 1;
        int i, rate = 0;
        if (kind < 30 || kind > 35) {
            HP = EnemyType[kind - 21][8];
        }
        for (i = 0; i < 10; i++) {
            if (enemies[i][0] == 0) {
                enemies[i][0] = 1;
                enemies[i][1] = kind;
                enemies[i][2] = (short) x;
                enemies[i][3] = (short) y;
                enemies[i][4] = HP;
                enemies[i][5] = (short) tx;
                enemies[i][6] = (short) frame;
                enemies[i][7] = (short) dir;
                enemies[i][8] = (short) rate;
                enemies[i][9] = (short) timer;
                enemies[i][10] = 0;
                break;
            }
        }
    }

    /**
     * Updates and draws every active enemy slot; isNPC is cleared first so it holds only for this
     * frame. NPCs only draw and flag talking. Other enemies draw an HP bar, die below 0 HP and run
     * a per-kind routine: melee kinds wander through handleEnemyMove until they overlap the hero
     * and then loop an attack cycle, kind 23 stands and shoots, and kind 24 only wanders.
     */
    private void handleEnemy(Graphics g) {
        isNPC = false;
        for (int i = 0; i < 10; i++) {
            if (enemies[i][0] == 1) {
                short rate = 0;
                int temp3 = 0, temp4 = 0;

                short offX = 0;
                int offY = 0;
                if (enemies[i][1] >= 30 && enemies[i][1] <= 35) {

                    if (enemies[i][2] >= -16 && enemies[i][2] <= 182 && enemies[i][3] > -16
                            && enemies[i][2] <= 214) {
                        drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[0], (enemies[i][1] - 30) * 16, 0, 16, 33,
                                Graphics.LEFT | Graphics.TOP);

                    }
                    // Overlap with a 20 x 20 box at the hero marks talking. numNPC = kind - 30
                    // picks the SNPC row, so kind 31 talks with row 1.
                    if (checkCollision(enemies[i][2], enemies[i][3], 20, 20, playerX, playerY, 20, 20)) {
                        isNPC = true;
                        numNPC = (short) (enemies[i][1] - 30);
                    }

                } else {
                    g.setColor(0xff0000);
                    // The HP bar is 25 px scaled by current over starting HP, so 20 of 40 gives 12
                    // px.
                    g.fillRect(enemies[i][2], enemies[i][3] - 3, 25 * enemies[i][4] / EnemyType[enemies[i][1] - 21][8],
                            2);
                    // Death below 0 HP frees the slot, awards experience, and may level the hero
                    // up or drop a herb. A boss (kind 36 and up) also opens the chapter-end
                    // screen.
                    if (enemies[i][4] < 0) {
                        enemies[i][0] = 0;
                        heroExp += EnemyType[enemies[i][1] - 21][4];
                        handlegood();// 升级或掉落
                        if (enemies[i][1] >= 21 && enemies[i][1] <= 24) {
                            addExplode((short) 1, (short) 2, (short) (enemies[i][2] - 4), enemies[i][3]);
                        }
                        if (enemies[i][1] >= 36) {
                            GameSubState = 6;
                        }
                    }// 死亡
                    if (enemies[i][1] == 21) {
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[1], 38 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 30, 38, 30, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        // Attack cycle shared by the melee kinds, with enemies[i][9] counting
                        // frames. From 6 to 12 the enemy turns to the hero and hurts it on each
                        // frame it overlaps, by its damage minus heroDef when that is positive.
                        // Past 12 the count restarts, and the attack ends if the hero has moved
                        // off. Kind 22 against heroDef 1 takes 2 HP per overlapping frame, up to
                        // 14 per 13-frame cycle.
                        if (enemies[i][10] == 1) {
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                if (enemies[i][7] == 0) { // 向下

                                    temp3 = -16;
                                    temp4 = 8;
                                }
                                if (enemies[i][7] == 1) { // 向上
                                    offX = 22;
                                    offY = -10;
                                    temp3 = -14;
                                    temp4 = 12;
                                }
                                // Later tests win, so vertical offset decides the facing whenever
                                // the enemy is not level with the hero: above and to the left of
                                // the hero, it ends up facing down (0).
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2], enemies[i][3], 20, 25, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    if (EnemyType[enemies[i][1] - 21][0] - heroDef > 0) {
                                        heroHP -= EnemyType[enemies[i][1] - 21][0] - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[1], 38 * enemies[i][6] + offX,
                                    enemies[i][7] * 30 + offY, 38 + temp3, 30 + temp4, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    if (enemies[i][1] == 22) {
                        if (enemies[i][7] == 0) { // 向下
                            offY = 0;
                            temp4 = 37;
                        }
                        if (enemies[i][7] == 1) { // 向上
                            offY = 37;
                            temp4 = 40;
                        }
                        if (enemies[i][7] == 2) { // 向左
                            offY = 77;
                            temp4 = 43;
                        }
                        if (enemies[i][7] == 3) { // 向右
                            offY = 120;
                            temp4 = 43;
                        }
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[2], 45 * enemiesAct[enemies[i][6]],
                                    offY, 45, temp4, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        if (enemies[i][10] == 1) {
                            offX = 0;
                            temp3 = 45;
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                offX = 135;
                                temp3 = 52;
                                if (enemies[i][9] > 8) {
                                    offX = 187;
                                    temp3 = 61;
                                }
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2] + 4, enemies[i][3], 20, 25, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    if (EnemyType[enemies[i][1] - 21][0] - heroDef > 0) {
                                        heroHP -= EnemyType[enemies[i][1] - 21][0] - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[2], offX, offY, temp3, temp4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Picks its sprite from where the hero is: column 2 when the hero is level or
                    // to the right, and row 1 when the hero is level or below. Every 22nd frame it
                    // fires diagonally at the hero in direction 4 + rate; with the hero right and
                    // below, rate is 3, giving direction 7 and a step of (4, 2). On that frame the
                    // sprite column advances by one.
                    if (enemies[i][1] == 23) { // 远程敌人
                        if (enemies[i][2] <= playerX) {
                            offX = 2;
                            rate = 1;
                        }
                        if (enemies[i][3] <= playerY) {
                            offY = 1;
                            rate += 2;
                        }
                        if (enemies[i][9]++ > 20) {
                            enemies[i][9] = 0;
                            offX++;
                            addBullet((short) 1, (short) (rate + 4), (short) 0, enemies[i][2], enemies[i][3]);
                        }
                        drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[3], offX * 22, offY * 30, 22, 30,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    if (enemies[i][1] == 24) {
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgEnemy[4], 24 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 37, 24, 37, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        // Kind 24 drops out of the attack flag at once, so it never deals melee
                        // damage.
                        if (enemies[i][10] == 1) {
                            enemies[i][10] = 0;
                        }
                    }
                    if (enemies[i][1] == 36) {
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[0], 46 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 46, 46, 46, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        if (enemies[i][10] == 1) {
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                if (enemies[i][7] == 0) { // 向下
                                    temp3 = 0;
                                    temp4 = 0;
                                }
                                if (enemies[i][7] == 1) { // 向上
                                    offX = 0;
                                    offY = 0;
                                    temp3 = 10;
                                    temp4 = 0;
                                }
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2], enemies[i][3], 30, 30, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    // Bosses 36 and 39 deal a fixed 10 minus heroDef rather than
                                    // their table value.
                                    if (10 - heroDef > 0) {
                                        heroHP -= 10 - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[0], 46 * enemies[i][6] + offX,
                                    enemies[i][7] * 46 + offY, 46 + temp3, 46 + temp4, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    if (enemies[i][1] == 37) {
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[1], 36 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 42, 36, 42, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        if (enemies[i][10] == 1) {
                            offX = 0;
                            temp3 = 36;
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                offX = 108;
                                temp3 = 52;
                                if (enemies[i][9] > 8) {
                                    offX = 108 + 52;
                                    temp3 = 61;
                                }
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2] + 4, enemies[i][3], 20, 25, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    if (EnemyType[enemies[i][1] - 21][0] - heroDef > 0) {
                                        heroHP -= EnemyType[enemies[i][1] - 21][0] - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[1], offX, enemies[i][7] * 42, temp3, 42,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    if (enemies[i][1] == 38) {
                        if (enemies[i][7] == 0) { // 向下
                            offY = 0;
                            temp4 = 50;
                        }
                        if (enemies[i][7] == 1) { // 向上
                            offY = 50;
                            temp4 = 50;
                        }
                        if (enemies[i][7] == 2) { // 向左
                            offY = 100;
                            temp4 = 50;
                        }
                        if (enemies[i][7] == 3) { // 向右
                            offY = 150;
                            temp4 = 50;
                        }
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[2], 36 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 50, 36, 50, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        if (enemies[i][10] == 1) {
                            offX = 0;
                            temp3 = 36;
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                offX = 108;
                                temp3 = 72;
                                if (enemies[i][9] > 8) {
                                    offX = 108 + 72;
                                    temp3 = 72;
                                }
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2] + 4, enemies[i][3], 20, 25, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    if (EnemyType[enemies[i][1] - 21][0] - heroDef > 0) {
                                        heroHP -= EnemyType[enemies[i][1] - 21][0] - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[2], offX, offY, temp3, temp4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    if (enemies[i][1] == 39) {
                        if (enemies[i][10] == 0) {
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[3], 45 * enemiesAct[enemies[i][6]],
                                    enemies[i][7] * 50, 45, 50, Graphics.LEFT | Graphics.TOP);
                            handleEnemyMove(i);
                        }
                        if (enemies[i][10] == 1) { // 攻击状态
                            if (enemies[i][9] > 12) {
                                enemies[i][6] = 0;
                                enemies[i][9] = 0;
                                if (!checkCollision(enemies[i][2], enemies[i][3], 30, 28, playerX, playerY, 10, 20)) {
                                    enemies[i][10] = 0;
                                }
                            }
                            if (enemies[i][9] > 5) { // 攻击状态
                                enemies[i][6] = 3;
                                if (enemies[i][7] == 0) { // 向下
                                    offX = 0;
                                    temp4 = 0;
                                }
                                if (enemies[i][7] == 1) { // 向上
                                    offX = 0;
                                    offY = 0;
                                    temp4 = 0;
                                }
                                if (enemies[i][2] > playerX) {
                                    enemies[i][7] = 2;
                                }
                                if (enemies[i][2] < playerX) {
                                    enemies[i][7] = 3;
                                }
                                if (enemies[i][3] > playerY) {
                                    enemies[i][7] = 1;
                                }
                                if (enemies[i][3] < playerY) {
                                    enemies[i][7] = 0;
                                }
                                if (checkCollision(enemies[i][2], enemies[i][3], 30, 30, playerX, playerY, 10, 20)) {
                                    addExplode((short) 0, (short) 0, enemies[i][2], enemies[i][3]);
                                    if (10 - heroDef > 0) {
                                        heroHP -= 10 - heroDef;
                                    }
                                }
                            }
                            enemies[i][9]++;
                            drawClip(g, enemies[i][2], enemies[i][3], imgBoss[3], 135, enemies[i][7] * 50 + offY, 53, 50
                                    + temp4, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }
    }

    /**
     * enemies[i][8] counts 0 to 25; on reaching 25 it restarts, a random direction is drawn, and
     * no step is taken that frame. Otherwise a step happens every third frame: the animation
     * advances and the enemy moves 3 px, reversing when the tile ahead blocks. Overlap with a 30 x
     * 30 box at the enemy marks it attacking.
     */
    private void handleEnemyMove(int i) {
        int su = 3;
        if (enemies[i][8] < 25) {
            enemies[i][8]++;
        } else {
            enemies[i][8] = 0;
            enemies[i][7] = (short) (Math.abs(random.nextInt()) % 4);
        }
        if (enemies[i][8] != 0) {
            if (enemies[i][9] < 2) {
                enemies[i][9]++;
            } else {// 移动处理
                enemies[i][9] = 0;
                if (enemies[i][6]++ >= enemiesAct.length - 1) {// 动画帧
                    enemies[i][6] = 0;
                }
                // The tests run in sequence, so turning from right (3) to left (2), or from down
                // (0) to up (1), moves the enemy the other way in the same call.
                if (enemies[i][7] == 3) {
                    if (checkMoveMap(enemies[i][2] + su, enemies[i][3])) {
                        enemies[i][2] += su;
                    } else {
                        enemies[i][7] = 2;
                    }
                }
                if (enemies[i][7] == 2) {
                    if (checkMoveMap(enemies[i][2] - su, enemies[i][3])) {
                        enemies[i][2] -= su;
                    } else {
                        enemies[i][7] = 3;
                    }
                }
                if (enemies[i][7] == 0) {
                    // Downward moves test the tile 30 px lower, near the enemy's feet.
                    if (checkMoveMap(enemies[i][2], enemies[i][3] + 30)) {
                        enemies[i][3] += su;
                    } else {
                        enemies[i][7] = 1;
                    }
                }
                if (enemies[i][7] == 1) {
                    if (checkMoveMap(enemies[i][2], enemies[i][3] - su)) {
                        enemies[i][3] -= su;
                    } else {
                        enemies[i][7] = 0;
                    }
                }
            }
        }
        if (checkCollision(enemies[i][2], enemies[i][3] - 5, 30, 30, playerX, playerY, 10, 20)) {
            enemies[i][10] = 1;
        }
    }

    /**
     * The level-up threshold is total experience 10 * (level + 1) * level: 20 for level 1, 60 for
     * level 2, 120 for level 3. At most one level is gained per kill. The three max values grow by
     * a twentieth (100 to 105) while heroMHP is below 900. Otherwise a one-in-six chance adds one
     * to herbnum, up to 9, and shows dialog row 7.
     */
    private void handlegood() {
        if (heroExp >= 10 * (heroLev + 1) * heroLev) {
            if (heroMHP < 900) {
                heroMHP += heroMHP / 20;
                heroMMP += heroMMP / 20;
                heroMPH += heroMPH / 20;
            }
            heroLev++;
            heroPow += 2;
            heroDef += 1;
            heroPO += 1;
            // Row 6 holds one line, so the level-up dialog closes after one page; substate 3 shows
            // it from the next frame.
            numNPC = 6;
            dialogPage = 0;
            this.GameSubState = 3;
            effectt = 7;
        } else if (herbnum < 9 && Math.abs(random.nextInt()) % 6 == 1) {
            herbnum++;
            numNPC = 7;
            dialogPage = 0;
            this.GameSubState = 3;
        }
    }

    /**
     * A black curtain grows 8 px per frame until it passes the screen height, which takes 27
     * frames, then the chapter text for Gut is shown ten characters per line. Any key then
     * advances. Below chapter 3, Gut rises, the first five NPC rows move to their next line, and
     * level Gut + 1 loads with its images; after chapter 3 the ending follows. Killing the boss in
     * chapter 0 thus leads to level 2.
     */
    private void handlePass(Graphics g) {
        if (passtime <= ScreenHeight) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenWidth, passtime);
            passtime += 8;
        } else {
            cleanScreen(g, 0);
            g.setColor(0xffffff);
            drawStringToScreen(g, stringPass[Gut], 5, 10, 0, 27, 10);
            g.setColor(0);
            g.setClip(0, 0, ScreenWidth, ScreenHeight);
            g.fillRect(0, ScreenHeight + yz - 20, ScreenWidth, 30);
            g.setColor(0xffffff);
            g.drawString("任意键继续", 10, ScreenHeight + yz - 20, Graphics.LEFT | Graphics.TOP);
            if (currentKeyDown != 8888) {
                if (Gut < 3) {
                    passtime = 0;
                    Gut++;
                    for (int i = 0; i < 5; i++) {
                        numStr[i]++;
                    }
                    currentKeyDown = 8888;
                    currentLevel = (short) (Gut + 1);
                    imgMap = null;
                    LoadMap(currentLevel);
                    gameinit();
                    GameSubState = 0;
                } else {
                    GameState = StateMission;
                }
            }
        }
    }

    /**
     * Scrolls the view by offstep (dir 0 right, 1 left, 2 up, 3 down) and moves every live enemy,
     * bullet and explosion, and every slot-2 sprite, the opposite way so they keep their map
     * positions. Scenery only records the shift for handleLandForm. Running right adds 6 to
     * offsetX and takes 6 from each enemy's x.
     */
    private void handleMove(int dir) {
        int offsetMX = 0;
        int offsetMY = 0;
        if (dir == 0) {
            offsetMX = offstep;
        }
        if (dir == 1) {
            offsetMX = -offstep;
        }
        if (dir == 2) {
            offsetMY = (-offstep);
        }
        if (dir == 3) {
            offsetMY = offstep;
        }
        offsetX += offsetMX;
        offsetY += offsetMY;
        if (showsuper == 1) {
            for (int i = 0; i < 20; i++) {
                supershow[i][2] -= offsetMX;
                supershow[i][3] -= offsetMY;
            }
        }
        for (int i = 0; i < 10; i++) {// NPC
            if (enemies[i][0] == 1) {
                enemies[i][2] -= offsetMX;// x坐标
                enemies[i][3] -= offsetMY;// y坐标

            }
        }
        for (int i = 0; i < 100; i++) { // 子弹
            if (bullet[i][0] == 1) {
                bullet[i][3] -= offsetMX;// x坐标
                bullet[i][4] -= offsetMY;// y坐标
            }
        }

        for (int i = 0; i < 50; i++) {
            if (explode[i][0] == 1) {
                explode[i][2] -= offsetMX;// x坐标
                explode[i][3] -= offsetMY;// y坐标
            }
            if (landform[i][0] == 1) {
                landform[i][5] = (short) -offsetMX;
                landform[i][6] = (short) -offsetMY;
            }
        }
    }
}
