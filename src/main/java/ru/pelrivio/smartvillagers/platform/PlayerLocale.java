/*
 * Returns the client language stored in the player's entity data, or en_us when that value is
 * blank.
 */
package ru.pelrivio.smartvillagers.platform;

import net.minecraft.class_3222;

public final class PlayerLocale {
	private PlayerLocale() {
	}

	public static String language(class_3222 player) {
		String language = EntityData.get(player).method_10558("SmartVillagersClientLanguage");
		return language.isBlank() ? "en_us" : language;
	}
}
