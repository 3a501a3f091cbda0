package com.skin;

/**
 * Stand-in for the skin library's resource lookup: the same as {@link SkinUtils}.
 */
public class SkinResourcesUtils extends SkinUtils {
}
