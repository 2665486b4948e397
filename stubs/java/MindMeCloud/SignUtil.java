// Stand-in for the scratch API's signing library MindMeCloud.SignUtil (a closed SDK that is not on
// any public repository; its server-side scheme is not in the tree). This stand-in signs with the
// lower-case hex MD5 of t + r + appId, which the stand-in server checks the same way.
package MindMeCloud;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignUtil {

    private SignUtil() {
    }

    public static String buildSign(String t, String r, String appId) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] hash = md5.digest((String.valueOf(t) + r + appId).getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
