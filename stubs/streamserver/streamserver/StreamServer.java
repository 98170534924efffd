// Stand-in for the stream server that MainActivity plays from, which can't be had here: a Robolectric shadow
// of MediaPlayer, registered in robolectric.properties. It serves the streams and accounts that its caller
// gives it: a request for a served stream with a matching HTTP Basic login gets a live stream; any other
// request is refused as the server's refusal reaches MediaPlayer, with MEDIA_ERROR_IO once preparing starts.
// An Authorization header with a line break is refused too, as Android's HTTP stack refuses such a header.
package streamserver;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(MediaPlayer.class)
public class StreamServer extends ShadowMediaPlayer {

    private static final Set<String> streams = new HashSet<>();
    private static final Map<String, String> accounts = new HashMap<>();

    /** The connections opened since the last serve(), one for each player that starts preparing. */
    public static int connections;

    private boolean refused;

    /** From now on serves these stream URLs to these accounts (username to password), and nothing else. */
    public static void serve(Map<String, String> logins, String... urls) {
        streams.clear();
        streams.addAll(Arrays.asList(urls));
        accounts.clear();
        accounts.putAll(logins);
        connections = 0;
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        refused = !streams.contains(uri.toString()) || !loggedIn(headers.get("Authorization"));
        // A live stream outlasts any listening and is ready at once; a refused one never gets ready.
        addMediaInfo(DataSource.toDataSource(context, uri, headers), new MediaInfo(Integer.MAX_VALUE, refused ? -1 : 0));
        super.setDataSource(context, uri, headers);
    }

    @Implementation
    protected void prepareAsync() {
        super.prepareAsync();
        connections++;
        if (refused) {
            postEvent((player, shadow) ->
                    shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    private static boolean loggedIn(String authorization) {
        if (authorization == null || !authorization.matches("Basic [A-Za-z0-9+/=]+")) {
            return false;
        }
        String login;
        try {
            login = new String(Base64.decode(authorization.substring(6), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = login.indexOf(':');
        return colon >= 0 && login.substring(colon + 1).equals(accounts.get(login.substring(0, colon)));
    }
}
