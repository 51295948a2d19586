/*
 * Serializable holder for the fans who supported a work: a list of ranked users, a total count and
 * a system date string. The nested RewardDayTopUser keeps each fan's coin amount, id, rank, avatar
 * URL and name. Only getters and setters, so ordering and ranking values come from whatever fills
 * them.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/** 
* 作品书迷的支持信息
*/
public class StoreBookRewardUserListHolder implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * One fan entry. Its ranking is stored as given and not derived from cons or from the entry's
     * position in the list.
     */
    public static class RewardDayTopUser implements Serializable {
        private static final long serialVersionUID = 1L;
        
        private int cons;   //书币用量
        /**
         * Kept as a string and never parsed here.
         */
        private String custId;
        private int ranking;    //排名
        private String userImgUrl;  //头像
        private String username;

        public int getCons() {
            return cons;
        }

        public String getCustId() {
            return custId;
        }

        public int getRanking() {
            return ranking;
        }

        public String getUserImgUrl() {
            return userImgUrl;
        }

        public String getUsername() {
            return username;
        }

        public void setCons(int cons) {
            this.cons = cons;
        }

        public void setCustId(String custId) {
            this.custId = custId;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public void setUserImgUrl(String userImgUrl) {
            this.userImgUrl = userImgUrl;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
    
    /**
     * May be null if it is never set. No code here sorts it or checks it against
     * ebookRewardedUsersTotal.
     */
    private List<RewardDayTopUser> ebookRewardedUsersList;
    /**
     * Stored separately from the list, so it can differ from the list's size.
     */
    private int ebookRewardedUsersTotal;
    /**
     * A String here, unlike the long systemDate in StoreBookListHolder.
     */
    private String systemDate;

    public List<RewardDayTopUser> getEbookRewardedUsersList() {
        return ebookRewardedUsersList;
    }

    public int getEbookRewardedUsersTotal() {
        return ebookRewardedUsersTotal;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public void setEbookRewardedUsersList(List<RewardDayTopUser> ebookRewardedUsersList) {
        this.ebookRewardedUsersList = ebookRewardedUsersList;
    }

    public void setEbookRewardedUsersTotal(int ebookRewardedUsersTotal) {
        this.ebookRewardedUsersTotal = ebookRewardedUsersTotal;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }
}
