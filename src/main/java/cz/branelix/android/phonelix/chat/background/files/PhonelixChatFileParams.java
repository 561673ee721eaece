package cz.branelix.android.phonelix.chat.background.files;

import com.example.smack.files.ChatFileParams;
import com.example.smack.files.ChatType;

import cz.branelix.android.phonelix.items.record.ChatRecord;
import cz.branelix.android.phonelix.items.record.ChatRecordUriParams;
import cz.branelix.android.phonelix.other.Log;
import cz.branelix.android.phonelix.other.picture.PhonelixPictureManager;

import java.nio.charset.UnsupportedCharsetException;

/**
 * Parametry souboru v chatu, parsovane ze subjectu zpravy
 */
public class PhonelixChatFileParams {

    private static final String TAG = "PhonelixChatFileParams";

    /**
     * A subject is a list of key=value tokens separated by spaces, read by position with type
     * first, e.g. "type=T url=U width=640 height=480". Values must not contain spaces.
     */
    public static final String PARARS_SEPARATOR = " ";
    public static final String TYPE = "type=";
    public static final String URL = "url=";
    public static final String WIDTH = "width=";
    public static final String HEIGHT = "height=";
    public static final String FILE_SIZE = "fileSize=";
    public static final String LANTITUDE = "lantitude=";
    public static final String LONGTITUDE = "longtitude=";

    private String urlPath;
    private ChatType chatType;
    private ChatRecordUriParams chatRecordUriParams;

    /**
     * @return url file pro stazeni
     */
    public String getUrlPath() {
        return urlPath;
    }

    /**
     * @return typ souboru
     */
    public ChatType getChatType() {
        return chatType;
    }

    /**
     * @return parametry z Uri pro lepsi ukladani do bazy
     */
    public ChatRecordUriParams getChatRecordUriParams() {
        return chatRecordUriParams;
    }

    private PhonelixChatFileParams() {}

    /**
     * Creates new instance of PhonelixChatFileParams with subject
     *
     * @param subject
     * @return Phonelix chat file params
     */
    public static PhonelixChatFileParams create(String subject) throws PhonelixChatFileParseExpcetion {
        PhonelixChatFileParams phonelixChatFileParams = new PhonelixChatFileParams();
        phonelixChatFileParams.parseData(subject);
        return phonelixChatFileParams;
    }

    /**
     * Parse data from subjectMsg
     *
     * @param subjectMsg
     */
    public void parseData(String subjectMsg) throws PhonelixChatFileParseExpcetion {
        Log.d(TAG, "subjectMsg to parse: " + subjectMsg);
        try {
            //set chat type
            this.chatType = getChatFileType(subjectMsg);
            //create uri path
            if (this.chatType != ChatType.MAP) {
                this.urlPath = getUrlPath(subjectMsg);
            }
            //parsovani parametru z Uri
            this.chatRecordUriParams = getUriParams(subjectMsg);
        } catch (Exception e) {
            // Neznamy format subjectu: bere se jako obrazek, url je cely subject
            if (e instanceof UnsupportedCharsetException) {
                // UnsupportedCharsetException is thrown here only by getChatFileType when the
                // type= token is missing. That case falls back to an image whose url is the whole
                // subject.
                Log.e(TAG, "PhonelixChatFileParams init error", e);
                this.chatType = ChatType.IMAGE;
                this.urlPath = subjectMsg;
            } else {
                // Every other failure is rethrown as the checked PhonelixChatFileParseExpcetion
                // without a throws clause, so callers have to catch Exception to see it.
                throw sneakyThrow(new PhonelixChatFileParseExpcetion(e));
            }
        }
    }

    /**
     * Zjistí chatType
     *
     * @param subjectMsg subject zpravi
     * @return ChatType typ souboru
     */
    private ChatType getChatFileType(String subjectMsg) {
        // Only the first token counts; "type=" anywhere else does not. An empty subject splits to
        // one empty token and takes the image fallback.
        String urlType = subjectMsg.split(PARARS_SEPARATOR)[0];

        if (!urlType.contains(TYPE)) {
            throw new UnsupportedCharsetException("Subject format (" + subjectMsg + ")is not avible");
        }
        return ChatType.getFileType(urlType.replace(TYPE, ""));
    }

    /**
     * Zjisti url z subjectu
     *
     * @param subjectMsg
     * @return
     */
    private String getUrlPath(String subjectMsg) {
        // A subject with no second token throws ArrayIndexOutOfBoundsException, which parseData
        // wraps as a parse exception.
        String uriPart = subjectMsg.split(PARARS_SEPARATOR)[1];
        return uriPart.replace(URL, "");
    }

    /**
     * Parsovani uri parametru z subjectu
     *
     * @param subjectMsg
     * @return
     */
    private ChatRecordUriParams getUriParams(String subjectMsg) {
        if (chatType == null) {
            throw new IllegalStateException("You have tu call getChatType(), befora call this method");
        }
        ChatRecordUriParams chatRecordUriParams = null;

        switch (chatType) {
            case IMAGE:
                chatRecordUriParams = getUriParamsImage(subjectMsg);
                break;
            case FILE:
                chatRecordUriParams = getUriParamsFile(subjectMsg);
                break;
            // AUDIO leaves the params null.
            case AUDIO:
                //not available yet
                break;
            case MAP:
                chatRecordUriParams = getUriParamsMap(subjectMsg);
                break;
            default:
                throw new UnsupportedOperationException("uknown file type");
        }
        return chatRecordUriParams;
    }

    /**
     * Vytvoření subjectu z třídy ChatingFileParams
     *
     * @param chatFileParams
     * @return
     */
    public static String createSubject(ChatFileParams chatFileParams) {
        // Image subjects get width and height and file subjects get fileSize, each after url. This
        // matches the token positions that the parsers below read.
        String subject = TYPE + chatFileParams.getChatType() + PARARS_SEPARATOR + URL
                + chatFileParams.getDownloadUrl();

        if (chatFileParams.getChatType() == ChatType.IMAGE) {
            int[] params = PhonelixPictureManager.getOptimalViewSize(chatFileParams.getFile().getAbsolutePath());
            subject += PARARS_SEPARATOR + WIDTH + params[0] + PARARS_SEPARATOR + HEIGHT + params[1];
        } else if (chatFileParams.getChatType() == ChatType.FILE) {
            subject += PARARS_SEPARATOR + FILE_SIZE + chatFileParams.getFileSize();
        }

        return subject;
    }

    /**
     * Parsovani uri parametru
     *
     * @param subjectMsg
     * @return
     */
    private ChatRecordUriParams getUriParamsImage(String subjectMsg) {
        ChatRecordUriParams chatRecordUriParams;

        if (!subjectMsg.contains(WIDTH)) {
            // If width is missing the default is 1000 x 500, with file size and coordinates at -1,
            // meaning unset.
            chatRecordUriParams = new ChatRecordUriParams(1000, 500, -1L, -1.0, -1.0);
        } else {
            String[] params = subjectMsg.split(PARARS_SEPARATOR);
            // Width and height must be tokens 2 and 3, directly after url.
            String bitmapWidth = params[2].replace(WIDTH, "");
            String bitmapHeight = params[3].replace(HEIGHT, "");
            chatRecordUriParams = new ChatRecordUriParams(bitmapWidth, bitmapHeight);
        }
        return chatRecordUriParams;
    }

    /**
     * Parsovani uri parametru
     *
     * @param subjectMsg
     * @return
     */
    private ChatRecordUriParams getUriParamsFile(String subjectMsg) {
        ChatRecordUriParams chatRecordUriParams;
        if (!subjectMsg.contains(FILE_SIZE)) {
            chatRecordUriParams = new ChatRecordUriParams(-1L);
        } else {
            String[] params = subjectMsg.split(PARARS_SEPARATOR);
            // fileSize must be token 2. A value that is not a number throws NumberFormatException,
            // which parseData wraps.
            String fileSize = params[2].replace(FILE_SIZE, "");
            long finalfileSize = Long.parseLong(fileSize);
            chatRecordUriParams = new ChatRecordUriParams(finalfileSize);
        }
        return chatRecordUriParams;
    }

    /**
     * Parsuje lantitude a longtitude do parametru
     * @param subjectMsg
     * @return
     */
    public ChatRecordUriParams getUriParamsMap(String subjectMsg) {
        // Coordinates are tokens 1 and 2, e.g. "type=T lantitude=50.1 longtitude=14.4". Any parse
        // failure gives 0.0, 0.0 instead of an error.
        String[] params = subjectMsg.split(PARARS_SEPARATOR);
        ChatRecordUriParams chatRecordUriParams;
        try {
            double lantitude = Double.parseDouble(params[1].replace(LANTITUDE, ""));
            double longtitude = Double.parseDouble(params[2].replace(LONGTITUDE, ""));
            chatRecordUriParams = new ChatRecordUriParams(lantitude, longtitude);
        } catch (Exception e) {
            chatRecordUriParams = new ChatRecordUriParams(0.0, 0.0);
        }
        return chatRecordUriParams;
    }

    //UTILS FOR ChatRecord
    //------------------------------------------------------------------------------

    /**
     * Vloží typ podle toho jakého je chatType, z pohledu views
     * @param isIncoming v kterem smeru je odesílán soubor
     * @return getType
     */
    public int getChatMSgType(boolean isIncoming) {
        return getMsgType(chatType, isIncoming);
    }

    /**
     * Vloží typ podle toho jakého je chatType, z pohledu views
     *
     * @param isIncoming v kterem smeru je odesílán soubor
     * @return getType
     */
    public static int getMsgType(ChatType chatType, boolean isIncoming) {
        // Incoming types are 2xx and outgoing types are 1xx. getChatFileType(int) reverses this
        // mapping, so the two must change together.
        if (isIncoming) {
            switch (chatType) {
                case FILE:
                    return 202;
                case AUDIO:
                    return 203;
                case IMAGE:
                    return 201;
                case MAP:
                    return 204;
            }
        } else {
            switch (chatType) {
                case FILE:
                    return 102;
                case AUDIO:
                    return 103;
                case IMAGE:
                    return 101;
                case MAP:
                    return 104;
            }
        }
        // A null chatType throws NullPointerException at the switch and never gets here.
        throw new IllegalArgumentException("Unknown chatType: " + chatType);
    }

    /**
     * Vrátí zpátky chatype
     *
     * @param chatRecordType - ChatRecord.getType()
     * @return ChatType
     */
    public static ChatType getChatFileType(int chatRecordType) {
        switch (chatRecordType) {
            case 201:
            case 101:
                return ChatType.IMAGE;
            case 203:
            case 103:
                return ChatType.AUDIO;
            case 202:
            case 102:
                return ChatType.FILE;
            case 204:
            case 104:
                return ChatType.MAP;
            default:
                throw new IllegalArgumentException("Unknown chatType: " + chatRecordType);
        }
    }

    /**
     * Vloží z chat recordy do subjectu uri params
     *
     * @param chatRecord
     * @return
     */
    public static String createSubject(ChatRecord chatRecord) {
        // The url token is left out when the path is null. Map records then have their coordinates
        // directly after type, at the positions getUriParamsMap reads.
        String subject = TYPE + getChatFileType(chatRecord.getType()) + addUrl(chatRecord.getURLpath());
        subject += createSubject(chatRecord.getChatRecordUriParams());
        Log.d(TAG, "createSubject: " + subject);
        return subject;
    }

    /**
     * Přidá do subjectu cestu k url
     *
     * @param url
     * @return
     */
    private static String addUrl(String url) {
        return url != null ? (PARARS_SEPARATOR + URL + url) : "";
    }

    /**
     * Creates subject from cahtRecordUriParams
     *
     * @param chatRecordUriParams
     * @return subject divided by space
     */
    private static String createSubject(ChatRecordUriParams chatRecordUriParams) {
        String subject = "";
        if (chatRecordUriParams != null) {
            // Exactly -1 counts as unset for every field and is not written; this includes a
            // coordinate of -1.0.
            if (chatRecordUriParams.getBitmapWidth() != -1) {
                subject += PARARS_SEPARATOR + WIDTH + chatRecordUriParams.getBitmapWidth();
            }
            if (chatRecordUriParams.getBitmapHeight() != -1) {
                subject += PARARS_SEPARATOR + HEIGHT + chatRecordUriParams.getBitmapHeight();
            }
            if (chatRecordUriParams.getFileSize() != -1) {
                subject += PARARS_SEPARATOR + FILE_SIZE + chatRecordUriParams.getFileSize();
            }
            if (chatRecordUriParams.getLantitude() != -1) {
                subject += PARARS_SEPARATOR + LANTITUDE + chatRecordUriParams.getLantitude();
            }
            if (chatRecordUriParams.getLongtitude() != -1) {
                subject += PARARS_SEPARATOR + LONGTITUDE + chatRecordUriParams.getLongtitude();
            }
        }
        return subject;
    }

    /**
     * Vyhodi checked vyjimku bez deklarace v throws
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op, so a checked exception leaves without being
        // declared. The RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
