/*
 * Gathers what a user page shows into one object: an activity summary, three comment lists and one
 * list of sales, each list paired with its own total. Each *Total field is set separately from its
 * list, and nothing here ties a list's size to its total. toString prints every field, including
 * the nested UserActivityInfo through that class's own toString.
 */
package com.dangdang.original.store.domain;

import java.util.List;

/**
 * 用户主页：活动信息、书评、回复、赞和打赏过的书
 */
public class StoreUserDetailHolder {

    private UserActivityInfo userActivityInfo;
    /**
     * Reviews, replies and praises all reuse StoreCommentListHolder.Comment, so one comment type
     * serves all three lists.
     */
    private List<StoreCommentListHolder.Comment> commentList;
    private int commentTotal;
    private List<StoreCommentListHolder.Comment> replyList;
    private int replyTotal;
    private List<StoreCommentListHolder.Comment> praiseList;
    private int praiseTotal;
    /**
     * Unlike the other lists, this one holds StoreSale items rather than comments.
     */
    private List<StoreSale> rewardsList;
    private int rewardsTotal;

    public UserActivityInfo getUserActivityInfo() {
        return userActivityInfo;
    }

    public void setUserActivityInfo(UserActivityInfo userActivityInfo) {
        this.userActivityInfo = userActivityInfo;
    }

    public List<StoreCommentListHolder.Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<StoreCommentListHolder.Comment> commentList) {
        this.commentList = commentList;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public List<StoreCommentListHolder.Comment> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<StoreCommentListHolder.Comment> replyList) {
        this.replyList = replyList;
    }

    public int getReplyTotal() {
        return replyTotal;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    public List<StoreCommentListHolder.Comment> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<StoreCommentListHolder.Comment> praiseList) {
        this.praiseList = praiseList;
    }

    public int getPraiseTotal() {
        return praiseTotal;
    }

    public void setPraiseTotal(int praiseTotal) {
        this.praiseTotal = praiseTotal;
    }

    public List<StoreSale> getRewardsList() {
        return rewardsList;
    }

    public void setRewardsList(List<StoreSale> rewardsList) {
        this.rewardsList = rewardsList;
    }

    public int getRewardsTotal() {
        return rewardsTotal;
    }

    public void setRewardsTotal(int rewardsTotal) {
        this.rewardsTotal = rewardsTotal;
    }

    @Override
    public String toString() {
        // Null fields print as the text null instead of failing; lists print through their
        // elements' toString.
        return "StoreUserDetailHolder [userActivityInfo=" + userActivityInfo + ", commentList=" + commentList + ", commentTotal="
                + commentTotal + ", replyList=" + replyList + ", replyTotal=" + replyTotal + ", praiseList=" + praiseList
                + ", praiseTotal=" + praiseTotal + ", rewardsList=" + rewardsList + ", rewardsTotal=" + rewardsTotal + "]";
    }

    /**
     * 用户活动信息：打赏总额、被膜拜次数和日/周/月/总榜名次（0 为未上榜）
     */
    public static class UserActivityInfo {
        private String nickname;
        private String userImgUrl;
        /**
         * reward and worshipedTimes are long while the four ranks are int, so large counts fit
         * without overflow.
         */
        private long reward;
        private long worshipedTimes;
        private int dayTopRank;
        private int weekTopRank;
        private int mouthTopRank;
        private int totalTopRank;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserImgUrl() {
            return userImgUrl;
        }

        public void setUserImgUrl(String userImgUrl) {
            this.userImgUrl = userImgUrl;
        }

        public long getReward() {
            return reward;
        }

        public void setReward(long reward) {
            this.reward = reward;
        }

        public long getWorshipedTimes() {
            return worshipedTimes;
        }

        public void setWorshipedTimes(long worshipedTimes) {
            this.worshipedTimes = worshipedTimes;
        }

        public int getDayTopRank() {
            return dayTopRank;
        }

        public void setDayTopRank(int dayTopRank) {
            this.dayTopRank = dayTopRank;
        }

        public int getWeekTopRank() {
            return weekTopRank;
        }

        public void setWeekTopRank(int weekTopRank) {
            this.weekTopRank = weekTopRank;
        }

        public int getMouthTopRank() {
            return mouthTopRank;
        }

        public void setMouthTopRank(int mouthTopRank) {
            this.mouthTopRank = mouthTopRank;
        }

        public int getTotalTopRank() {
            return totalTopRank;
        }

        public void setTotalTopRank(int totalTopRank) {
            this.totalTopRank = totalTopRank;
        }

        @Override
        public String toString() {
            return "UserActivityInfo [nickname=" + nickname + ", userImgUrl=" + userImgUrl + ", reward=" + reward + ", worshipedTimes="
                    + worshipedTimes + ", dayTopRank=" + dayTopRank + ", weekTopRank=" + weekTopRank + ", mouthTopRank=" + mouthTopRank
                    + ", totalTopRank=" + totalTopRank + "]";
        }
    }
}
