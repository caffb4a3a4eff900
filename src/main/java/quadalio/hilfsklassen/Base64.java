package quadalio.hilfsklassen;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * Base64-Text zu dem UTF-8-Text, den er enthält.
     */
    public String decodeUTF8(String text) {
        // The basic decoder throws IllegalArgumentException on line breaks or non-Base64
        // characters.
        return new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

}
