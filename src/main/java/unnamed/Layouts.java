/*
 * Holds fixed integer arrays of screen layout values, shared by name across screens as interface
 * constants. Entries have two, three, four, five or seven elements, and many repeat the same
 * values in separate arrays. As interface fields they are implicitly public, static and final, but
 * only the reference is final: any holder can overwrite elements, and a write to one array leaves
 * its equal-valued twins unchanged.
 */
package unnamed;

public interface Layouts {
    public static final int[] layout1 = { 80, 20, 20, 20 };
    public static final int[] layout2 = { 20, 20, 20, 20 };
    /**
     * The values are not sorted; in layout3 the fourth value, 115, is smaller than the third, 160,
     * so code must read them by position, not by order.
     */
    public static final int[] layout3 = { 20, 90, 160, 115, 155 };
    /**
     * layout4 is evenly spaced: each value is 34 above the previous one, 11, 45, 79, 113, 147.
     */
    public static final int[] layout4 = { 11, 45, 79, 113, 147 };
    /**
     * layout5 steps by 24 or 23: 0, 24, 47, 70, then 24 each up to 142.
     */
    public static final int[] layout5 = { 0, 24, 47, 70, 94, 118, 142 };
    /**
     * layout6 is the only entry with a negative value, -24, so a reader of it must not assume
     * non-negative numbers.
     */
    public static final int[] layout6 = { 30, 137, 84, -24, 180 };
    public static final int[] layout7 = { 60, 58, 62, 78, 80 };
    /**
     * layout8 and layout11 hold the same values, 30, 180, 100, in two separate arrays.
     */
    public static final int[] layout8 = { 30, 180, 100 };
    public static final int[] layout9 = { 140, 100, 100 };
    public static final int[] layout10 = { 6, 3, 6, 16 };
    public static final int[] layout11 = { 30, 180, 100 };
    public static final int[] layout12 = { 140, 180, 80 };
    public static final int[] layout13 = { 143, 30, 60 };
    public static final int[] chatBox = { 6, 12, 6, 6 };
    public static final int[] promptBox = { 40, 180, 100 };
    public static final int[] promptList = { 150, 90, 80 };
    /**
     * layout17 and layout10 differ only in the second and last values: 6 against 3, and 17 against
     * 16.
     */
    public static final int[] layout17 = { 6, 6, 6, 17 };
    public static final int[] layout18 = { 30, 180, 35 };
    public static final int[] layout19 = { 4, 2, 2, 6 };
    public static final int[] layout20 = { 68, 180, 160 };
    /**
     * confirmMargins has the same values as noticeLayout below, 7, 5, 5, 25.
     */
    public static final int[] confirmMargins = { 7, 5, 5, 25 };
    public static final int[] listIcon = { 6, 2, 2, 40 };
    public static final int[] listRect = { 20, 180, 35 };
    public static final int[] listMargins = { 3, 3, 3, 6 };
    public static final int[] contentRect = { 60, 180, 160 };
    /**
     * The pair 180, 220 recurs in many entries, including layout26, layout60, layout61,
     * sellListFrame, buyListFrame, stockListFrame, friendNameList and layout128; each is its own
     * array.
     */
    public static final int[] layout26 = { 180, 220 };
    public static final int[] layout27 = { 120, 80, 120 };
    public static final int[] layout28 = { 8, 8, 8, 16 };
    public static final int[] fusionPromptLayout = { 5, 180, 70 };
    public static final int[] fusionPromptStyle = { 4, 4, 4, 6 };
    public static final int[] cardListLayout = { 80, 180, 120 };
    /**
     * confirmLayout and confirmStyle equal continueLayout and continueStyle, and also menuLayout
     * and listLayout further down, element for element.
     */
    public static final int[] confirmLayout = { 140, 80, 80 };
    public static final int[] confirmStyle = { 5, 5, 5, 25 };
    public static final int[] continueLayout = { 140, 80, 80 };
    public static final int[] continueStyle = { 5, 5, 5, 25 };
    public static final int[] resultLayout = { 90, 180, 100 };
    public static final int[] resultStyle = { 18, 4, 4, 6 };
    public static final int[] layout38 = { 16, 15, 16, 15 };
    public static final int[] layout39 = { 80, 180 };
    public static final int[] layout40 = { 10, 10, 10, 10 };
    public static final int[] layout41 = { 8, 8, 8, 8 };
    public static final int[] layout42 = { 88, 106, 28 };
    public static final int[] layout43 = { 4, 0, 0, 18 };
    public static final int[] layout44 = { 120, 132, 120 };
    public static final int[] layout45 = { 16, 8, 16, 18 };
    public static final int[] layout46 = { 8, 8, 8, 8 };
    public static final int[] layout47 = { 30, 190, 80 };
    public static final int[] layout48 = { 8, 8, 8, 8 };
    public static final int[] layout49 = { 120, 80, 120 };
    public static final int[] layout50 = { 8, 8, 8, 8 };
    public static final int[] layout51 = { 8, 8, 8, 8 };
    /**
     * layout52 is null rather than an array, so code reading its length or elements must first
     * check for null or it throws NullPointerException.
     */
    public static final int[] layout52 = null;
    public static final int[] friendCardBox = { 70, 180, 180 };
    public static final int[] layout54 = { 8, 8, 8, 8 };
    public static final int[] friendCardTitle = { 30, 180, 35 };
    public static final int[] layout56 = { 5, 5, 5, 5 };
    /**
     * cardTabOffsets is evenly spaced 60 apart: 10, 70, 130.
     */
    public static final int[] cardTabOffsets = { 10, 70, 130 };
    public static final int[] cardTabBar = { 20, 180, 32 };
    public static final int[] cardInfoBox = { 57, 180, 180 };
    public static final int[] layout60 = { 180, 220 };
    public static final int[] layout61 = { 180, 220 };
    public static final int[] layout62 = { 100, 80 };
    /**
     * shopTalkFrame through spinnerBounds are repeated value for value, in the same order, by
     * layout91 through layout102.
     */
    public static final int[] shopTalkFrame = { 40, 180, 80 };
    public static final int[] shopMenuFrame = { 130, 110, 100 };
    public static final int[] shopTalkStyle = { 11, 8, 8, 8 };
    public static final int[] shopMenuStyle = { 10, 8, 8, 16 };
    public static final int[] sellListFrame = { 180, 220 };
    public static final int[] noCardsFrame = { 180, 100 };
    public static final int[] noCardsStyle = { 8, 8, 8, 8 };
    public static final int[] cardInfoFrame = { 20, 180, 150 };
    public static final int[] amountFrame = { 180, 180, 50 };
    public static final int[] cardInfoStyle = { 8, 8, 8, 8 };
    public static final int[] amountStyle = { 12, 8, 8, 8 };
    public static final int[] spinnerBounds = { 50, 60, 40, 65 };
    /**
     * The buy-confirm and sell-confirm groups hold identical values: talk frame 20, 180, 80; menu
     * frame 120, 80, 80; talk style all 8; menu style 8, 8, 8, 16.
     */
    public static final int[] buyConfirmTalkFrame = { 20, 180, 80 };
    public static final int[] buyConfirmMenuFrame = { 120, 80, 80 };
    public static final int[] buyConfirmTalkStyle = { 8, 8, 8, 8 };
    public static final int[] buyConfirmMenuStyle = { 8, 8, 8, 16 };
    public static final int[] sellConfirmTalkFrame = { 20, 180, 80 };
    public static final int[] sellConfirmMenuFrame = { 120, 80, 80 };
    public static final int[] sellConfirmTalkStyle = { 8, 8, 8, 8 };
    public static final int[] sellConfirmMenuStyle = { 8, 8, 8, 16 };
    public static final int[] buyListFrame = { 180, 220 };
    public static final int[] sellEmptyFrame = { 180, 100 };
    public static final int[] sellEmptyStyle = { 8, 8, 8, 8 };
    public static final int[] soldOutFrame = { 20, 180, 80 };
    public static final int[] soldOutStyle = { 8, 8, 8, 8 };
    public static final int[] stockListFrame = { 180, 220 };
    public static final int[] resultFrame = { 180, 100 };
    public static final int[] shopResultStyle = { 8, 8, 8, 8 };
    /**
     * layout91 through layout102 mirror the shop group above; editing one copy does not change the
     * other.
     */
    public static final int[] layout91 = { 40, 180, 80 };
    public static final int[] layout92 = { 130, 110, 100 };
    public static final int[] layout93 = { 11, 8, 8, 8 };
    public static final int[] layout94 = { 10, 8, 8, 16 };
    public static final int[] layout95 = { 180, 220 };
    public static final int[] layout96 = { 180, 100 };
    public static final int[] layout97 = { 8, 8, 8, 8 };
    public static final int[] layout98 = { 20, 180, 150 };
    public static final int[] layout99 = { 180, 180, 50 };
    public static final int[] layout100 = { 8, 8, 8, 8 };
    public static final int[] layout101 = { 12, 8, 8, 8 };
    public static final int[] layout102 = { 50, 60, 40, 65 };
    public static final int[] layout103 = { 180, 220 };
    public static final int[] layout104 = { 180, 100 };
    public static final int[] layout105 = { 8, 8, 8, 8 };
    public static final int[] layout106 = { 180, 220 };
    public static final int[] layout107 = { 180, 100 };
    public static final int[] layout108 = { 8, 8, 8, 8 };
    /**
     * tradeButtonX is evenly spaced 75 apart: 10, 85, 160.
     */
    public static final int[] tradeButtonX = { 10, 85, 160 };
    /**
     * tradeRequestTextBox, tradeRequestMenuBox, tradeRequestMenuStyle and friendNameList are
     * repeated value for value by layout125 through layout128.
     */
    public static final int[] tradeRequestTextBox = { 25, 150, 100 };
    public static final int[] tradeRequestMenuBox = { 130, 80, 80 };
    public static final int[] tradeRequestMenuStyle = { 16, 8, 8, 20 };
    public static final int[] friendNameList = { 180, 220 };
    public static final int[] friendNameHeader = { 8, 8, 8, 16 };
    public static final int[] friendMenuList = { 120, 110 };
    public static final int[] friendMessageBox = { 160, 190 };
    public static final int[] settingsResultBox = { 140, 140 };
    public static final int[] layout118 = { 156, 184 };
    public static final int[] exchangeChoiceHeader = { 8, 8, 8, 16 };
    public static final int[] friendActionList = { 60, 70, 110 };
    public static final int[] friendActionHeader = { 8, 8, 8, 16 };
    public static final int[] removeConfirmBox = { 40, 180, 80 };
    public static final int[] removeChoiceList = { 130, 110, 100 };
    public static final int[] removeChoiceHeader = { 8, 8, 8, 16 };
    /**
     * layout125 through layout128 copy the trade-request group and friendNameList; nothing links
     * the two sets, so an edit to one must be made to both to keep them equal.
     */
    public static final int[] layout125 = { 25, 150, 100 };
    public static final int[] layout126 = { 130, 80, 80 };
    public static final int[] layout127 = { 16, 8, 8, 20 };
    public static final int[] layout128 = { 180, 220 };
    /** FriendScreen's received card-exchange prompt: the same text box over a yes/no list as the delete prompt. */
    public static final int[] exchangeRequestBox = { 40, 180, 80 };
    public static final int[] exchangeChoiceList = { 130, 110, 100 };
    /** PlayerActionScreen: the action menu on a chosen player (a {y, width, height} frame) and the padding of its lists. */
    public static final int[] menuLayout = { 140, 80, 80 };
    public static final int[] listLayout = { 5, 5, 5, 25 };
    /** PlayerActionScreen: margins of the sent-message box (180x38) and of the player info panel (160x220). */
    public static final int[] noticeLayout = { 7, 5, 5, 25 };
    public static final int[] infoLayout = { 8, 8, 20, 8 };
}
