package com.galvano.platform.user;

import android.net.Uri;

/**
 * The game character the user plays now, as the game reports it. Ads send it in the
 * "Game-User-Info" header, recommendations by id and level.
 */
public class JoypleGameCharacter {

    private final String characterId;
    private final String characterName;
    private final String characterJob;
    private final int level;
    private final String gameServerId;
    private final String gameExtraInfo;

    public JoypleGameCharacter(String characterId, String characterName, String characterJob, int level, String gameServerId, String gameExtraInfo) {
        this.characterId = characterId;
        this.characterName = characterName;
        this.characterJob = characterJob;
        this.level = level;
        this.gameServerId = gameServerId;
        this.gameExtraInfo = gameExtraInfo;
    }

    public String getCharacterId() {
        return characterId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The header form, each value URL-encoded so that the header stays ASCII.
     */
    public String getHeaderValue() {
        return "character_id=" + encode(characterId)
                + ";character_name=" + encode(characterName)
                + ";character_job=" + encode(characterJob)
                + ";character_level=" + level
                + ";game_server_id=" + encode(gameServerId)
                + ";game_extra_info=" + encode(gameExtraInfo);
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
