package com.app.hero.model;

/**
 * The uid text is the decimal form of getUid, e.g. 42 gives "42".
 */
public interface AccountInfo extends UserIdentity { int getCount(); int getLevel(); final class AccountHelper { public static String getAccountUidText(AccountInfo info) { return UserIdentity.UserIdentityHelper.getUidText(info); } } }
