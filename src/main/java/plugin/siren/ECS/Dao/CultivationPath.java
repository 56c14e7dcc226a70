/*
 * Lists the three cultivation paths, each carrying the translation key used to display its name.
 */
package plugin.siren.ECS.Dao;

public enum CultivationPath {
    UNALIGNED("server.cultivation.dao.path.unaligned"),
    RIGHTEOUS("server.cultivation.dao.path.righteous"),
    DEVIL("server.cultivation.dao.path.devil");

    private final String translationKey;

    CultivationPath(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }
}
