/*
 * Serializable holder for two nullable Boolean settings, the ad recommendation flag and the
 * user-experience flag. Its equality and hash code compare both fields, treating null as equal
 * only to null.
 */
package com.tordelia.pupolar.app.setting;

import java.io.Serializable;

public class SettingsBean implements Serializable {
    
    private Boolean adRecommend;
    private Boolean joinUserExperience;

    public void setAdRecommend(Boolean adRecommend) {
        this.adRecommend = adRecommend;
    }
    public Boolean getJoinUserExperience() {
        return joinUserExperience;
    }

    public void setJoinUserExperience(Boolean joinUserExperience) {
        this.joinUserExperience = joinUserExperience;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds each field into a running value with multiplier 31, using 0 for null. With both
        // fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((adRecommend==null) ? 0 : adRecommend.hashCode());
        result = prime * result + ((joinUserExperience==null) ? 0 : joinUserExperience.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass is never equal to a SettingsBean.
        if (getClass() != obj.getClass())
            return false;
        SettingsBean other = (SettingsBean) obj;
        if (adRecommend == null) {
            if (other.adRecommend != null)
                return false;
        } else if (!adRecommend.equals(other.adRecommend))
            return false;
        if (joinUserExperience == null) {
            if (other.joinUserExperience != null)
                return false;
        } else if (!joinUserExperience.equals(other.joinUserExperience))
            return false;        
        return true;         
    }

}
