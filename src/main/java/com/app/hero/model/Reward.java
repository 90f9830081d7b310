package com.app.hero.model;

/**
 * A null tier is not tier one. defaultTier returns 1 whatever reward is passed, and getIconRes
 * needs a non-null currency.
 */
public interface Reward { public int getAmount(); public CurrencyType getCurrency(); public Integer getTier(); public boolean isClaimed(); public boolean isFrozen(); public long getRewardId(); public static final class RewardHelper { public static boolean isDiamond(Reward reward) { return CurrencyType.Diamond == reward.getCurrency(); } public static int getIconRes(Reward reward) { return reward.getCurrency().getIconRes(); } public static boolean isTierOne(Reward reward) { Integer tier = reward.getTier(); return null != tier && 1 == tier.intValue(); } public static Integer defaultTier(Reward reward) { return Integer.valueOf(1); } } }
