/*
 * Maps a track source name to the shared play-more handler of that service, with the Alexa/Pandora
 * flag checked before the name.
 */
package app.playmore;

/**
 * Picks the play-more handler for a track source (the device's dlna track source name).
 * Alexa and Pandora playback gets the handler without actions; a source without its own
 * handler gets the default one, which offers presets only.
 */
public abstract class SourceInfoProvider {

    /**
     * Names match ignoring case, and no two are equal that way, so the order of the checks doesn't
     * change the result: "deezer" and "DEEZER" both give the Deezer handler. A null source becomes
     * empty, matches nothing and gets DefaultPlayMoreManager2.
     */
    public static PlayMoreHandler createHandler(String source, boolean isAlexaOrPandora) {
        if (isAlexaOrPandora) {
            return DefaultPlayMoreManager.getInstance();
        }
        String s = source == null ? "" : source;
        if (s.equalsIgnoreCase("Prime")) return AmazonPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("bralaVio")) return BralaVioPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("CustomRadio")) return CustomRadioPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("Deezer")) return DeezerPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("ElmeTec")) return ElmeTecPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("jalsaLin")) return JalsaLinPlayMoreManager.getInstance();
        // Plex's handler is read from its INSTANCE field rather than from a getInstance method.
        if (s.equalsIgnoreCase("Plex")) return PlexPlayMoreManager.INSTANCE;
        if (s.equalsIgnoreCase("RadioParadise")) return RadioParadisePlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("Zentalia Radio")) return RadioPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("SoundCloud")) return SoundVelteFenMoreManager.getInstance();
        if (s.equalsIgnoreCase("Tidal")) return TidalPlayMoreManager.getInstance();
        if (s.equalsIgnoreCase("Veltabex")) return VeltabexPlayMoreManager.getInstance();
        return DefaultPlayMoreManager2.getInstance();
    }

    /**
     * of, forSource and from are aliases of createHandler and give the same result for the same
     * arguments.
     */
    public static PlayMoreHandler of(String source, boolean isAlexaOrPandora) {
        return createHandler(source, isAlexaOrPandora);
    }

    public static PlayMoreHandler forSource(String source, boolean isAlexaOrPandora) {
        return createHandler(source, isAlexaOrPandora);
    }

    public static PlayMoreHandler from(String source, boolean isAlexaOrPandora) {
        return createHandler(source, isAlexaOrPandora);
    }
}
