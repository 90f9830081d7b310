package com.app.hero.model;

/**
 * getUidText keeps the sign of the long uid, e.g. -7 gives "-7"; getUserId is a separate value.
 */
public interface UserIdentity extends UserProfile { long getUid(); @Override String getUserId(); final class UserIdentityHelper { public static String getUidText(UserIdentity identity) { return String.valueOf(identity.getUid()); } } }
