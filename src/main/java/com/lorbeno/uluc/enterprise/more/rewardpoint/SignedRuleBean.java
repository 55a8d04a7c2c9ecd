/*
 * Sign-in reward rules: a total day count plus RulesEntity entries, each with a dayIndex and its
 * reward's id, type, name and image path.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

import java.util.List;

public class SignedRuleBean {

    public int totalDays;
    public List<RulesEntity> rules;

    public class RulesEntity {

        public String id;
        public String rewardId;
        public int dayIndex;
        public String rewardType;
        public String rewardName;
        public String img_path;
    }
}
