/*
 * Plain holder for one points-level card: the level number, a name, the points the level needs,
 * the current points, and whether the card is locked or current.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

/**
 * @function 积分等级卡片信息
 */
public class PointCardInfo {
    public int level;                 //等级
    public boolean locked;            //是否锁住
    public boolean current;
    public int levelPoint;            //升到该等级所需积分
    public int currentPoint;
    public String name;

    public PointCardInfo() {
    }

    /**
     * Assigns all six fields in parameter order.
     */
    public PointCardInfo(int level, boolean locked, boolean current, int levelPoint, int currentPoint, String name) {
        this.level = level;
        this.locked = locked;
        this.current = current;
        this.levelPoint = levelPoint;
        this.currentPoint = currentPoint;
        this.name = name;
    }
}
