/*
 * A reward with a primary currency. Its helper sends tier, diamond, icon and default-tier queries
 * to RewardHelper, and maps the primary currency through togglePayType.
 */
package com.app.hero.model;

/**
 * isDiamondOf checks getCurrency, not getPrimaryCurrency, because RewardHelper.isDiamond reads the
 * Reward currency.
 */
public interface CurrencyReward extends Reward { CurrencyType getPrimaryCurrency(); public static final class CurrencyRewardHelper { public static CurrencyType getPrimaryCurrencyType(CurrencyReward reward) { return PayableUtilsKt.togglePayType(reward.getPrimaryCurrency()); } public static boolean isTierOne(CurrencyReward reward) { return RewardHelper.isTierOne(reward); } public static boolean isDiamondOf(CurrencyReward reward) { return RewardHelper.isDiamond(reward); } public static int getIconResOf(CurrencyReward reward) { return RewardHelper.getIconRes(reward); } public static Integer defaultTierOf(CurrencyReward reward) { return RewardHelper.defaultTier(reward); } } }
