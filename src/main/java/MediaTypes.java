/**
 * Lists the MIDI, AMR and WAV audio MIME types; init only returns true, which initialized stores.
 */
public interface MediaTypes {
    public static final String[] mimeTypes = new String[]{"audio/midi", "audio/amr", "audio/x-wav"};
    public static final boolean initialized = MediaTypes.init();

    public static boolean init() {
        return true;
    }
}
