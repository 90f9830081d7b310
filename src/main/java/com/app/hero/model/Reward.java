package com.app.hero.model;

/**
 * A reward is a payable: by default its currency is the pay type, its amount and id the price,
 * and it is claimed when it has a price.
 * A null tier is not tier one. defaultTier returns 1 whatever reward is passed, and getIconRes
 * needs a non-null currency.
 */
public interface Reward extends Payable { public default int getAmount() { return (int) getPayPrice(); } public default CurrencyType getCurrency() { return getPayType(); } public default Integer getTier() { return null; } public default boolean isClaimed() { return getPayPrice() > 0; } public default boolean isFrozen() { return false; } public default long getRewardId() { return getPayPrice(); } public static final class RewardHelper { public static boolean isDiamond(Reward reward) { return CurrencyType.Diamond == reward.getCurrency(); } public static int getIconRes(Reward reward) { return reward.getCurrency().getIconRes(); } public static boolean isTierOne(Reward reward) { Integer tier = reward.getTier(); return null != tier && 1 == tier.intValue(); } public static Integer defaultTier(Reward reward) { return Integer.valueOf(1); } } }
