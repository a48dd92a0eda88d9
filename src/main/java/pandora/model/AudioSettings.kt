package pandora.model

/** A Pandora API answer as PandoraService parses it before caching it; the service reads none of its fields. */
class AudioSettings
