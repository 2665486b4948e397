/*
 * Lists welfare tasks as constants, each pairing a TaskType category with a byte index and a
 * display label. The index is unique only within its category: PERFECT_INFORMATION, SIGN_IN,
 * HOW_MANY_GAMES and SHARE_RECORD all use index 2. So a constant must be looked up by category and
 * index together.
 */
package com.tordelia.pupolar.app.welfare;

public enum WelfareTaskType {

    /**
     * Indexes restart at 1 in each category, so adding a constant needs the next free index within
     * its own category.
     */
    NOVICE_WELFARE(TaskType.NOVICE, (byte) 1, "新人礼包"),
    PERFECT_INFORMATION(TaskType.NOVICE, (byte) 2, "完善个人信息"),
    LOOK_GOD(TaskType.NOVICE, (byte) 3, "查看附近的游戏大神"),
    LOOK_MESSAGE(TaskType.NOVICE, (byte) 4, "查看好友消息"),

    ONLINE_REWARDS(TaskType.DAILY, (byte) 1, "在线奖励"),
    SIGN_IN(TaskType.DAILY, (byte) 2, "签到奖励"),
    COIN_PROGRESS(TaskType.DAILY, (byte) 3, "金币进度"),

    ANY_GAME_MINUTES(TaskType.GAME, (byte) 1, "试玩任意一款游戏时长达多少分钟"),
    HOW_MANY_GAMES(TaskType.GAME, (byte) 2, "试玩任意游戏数量达到多少款"),
    ARENA_PK_COUNT(TaskType.GAME, (byte) 3, "在竞技场发起多少次挑战"),
    CHALLENGE_PK_COUNT(TaskType.GAME, (byte) 4, "参加擂台赛多少次"),
    ARENA_PK_WIN(TaskType.GAME, (byte) 5, "在竞技场获得多少次胜利"),
    CHALLENGE_WINNER_COUNT(TaskType.GAME, (byte) 6, "成为任意游戏的擂主多少次"),

    ADD_FRIENDS(TaskType.INVITE, (byte) 1, "添加好友"),
    /**
     * The label begins with a space, unlike the other labels.
     */
    SHARE_RECORD(TaskType.INVITE, (byte) 2, " 分享战绩");

    /**
     * Public and non-final, so any code can reassign a constant's category, index or label at
     * runtime.
     */
    public TaskType category;

    /**
     * inner局部 类内部的index
     */
    public byte index;

    /**
     * 任务描述
     */
    public String label;

    WelfareTaskType(TaskType category, byte index, String label){
        this.category = category;
        this.index = index;
        this.label = label;
    }
}
