/*
 * Checks the article, playlist and category repositories against a local HTTP server that is
 * started on a free port before each test and stopped after it. The App singleton's API base URL
 * is pointed at that server first. Each call returns a LoadResult: successes are unwrapped to
 * lists and compared by ID and field, while failures are checked for their title, message and
 * cause. The failure cases are an unknown ID that gets a 404, a body that is not JSON, and a
 * server that has stopped.
 */
package be.valdalor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import audionews.AudioNewsServer;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.logic.category.CategoryEntity;
import be.valdalor.logic.playlist.PlaylistEntity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    /**
     * One CategoriesRequest instance is passed as the request argument to every repository call in
     * a test.
     */
    private final CategoriesRequest request = new CategoriesRequest();
    private AudioNewsServer server;
    private App app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The tests append paths such as "files/..."
        // directly to url().
        server = new AudioNewsServer(0);
        app = App.Companion.getInstance();
        // The App instance is shared across tests, so its base URL is reset before each test.
        app.getConfiguration().setApiBaseUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(LoadResult<? extends List<T>> result) {
        // The unchecked cast assumes a Success; a Failure makes the test fail with a
        // ClassCastException at this line.
        return ((LoadResult.Success<List<T>>) result).getData();
    }

    private static List<String> ids(List<ArticleEntity> articles) {
        return articles.stream().map(ArticleEntity::getId).collect(Collectors.toList());
    }

    @Test
    public void topArticlesArePagedByCursorToAnEmptyPage() {
        // The first page is fetched with an empty cursor and a page size of 5, which gives a1 to
        // a5.
        List<ArticleEntity> first = data(app.getArticleRepository().fetch(5, "", 0, request, true));
        assertEquals(List.of("a1", "a2", "a3", "a4", "a5"), ids(first));
        ArticleEntity a1 = first.get(0);
        assertEquals("Morning headlines", a1.getTitle());
        assertEquals("News |Morning edition| 17 December", a1.getSubtitle());
        assertEquals(30000, a1.getDuration());
        // Relative audio paths come back resolved against the server's base URL.
        assertEquals(server.url() + "files/tone-low.wav", a1.getAudioUrl());
        assertNull(first.get(2).getShareUrl());

        // Cursor "a10" leaves only two articles, fewer than the page size. Cursor "a12", the last
        // one, then gives an empty page, which ends the paging.
        assertEquals(List.of("a11", "a12"), ids(data(app.getArticleRepository().fetch(5, "a10", 2, request, false))));
        assertEquals(List.of(), data(app.getArticleRepository().fetch(5, "a12", 3, request, false)));
    }

    @Test
    public void playlistsCategoriesAndTheirArticles() {
        // With cursor "p2" and size 3, the list starts at p3; p4 carries the totals and the share
        // link that p3 lacks.
        List<PlaylistEntity> playlists = data(app.getPlaylistRepository().fetch(3, "p2", 1, request, false));
        assertEquals("p3", playlists.get(0).getId());
        assertNull(playlists.get(0).getShareUrl());
        PlaylistEntity p4 = playlists.get(1);
        assertEquals(2, p4.getTotalArticles());
        assertEquals(75000, p4.getTotalDuration());
        // The share link is exposed as a URI, not a string.
        assertEquals(URI.create("https://news.example/share/p4"), p4.getShareUrl());
        // Articles in playlist p2 are paged the same way: size 2 from the start gives a3 and a6,
        // and after a9 only a12 is left.
        assertEquals(List.of("a3", "a6"), ids(data(app.getPlaylistRepository().loadArticles("p2", 2, "", 0, request, true))));
        assertEquals(List.of("a12"), ids(data(app.getPlaylistRepository().loadArticles("p2", 2, "a9", 1, request, false))));

        List<CategoryEntity> categories = data(app.getCategoryRepository().load(request, false));
        assertEquals(5, categories.size());
        // Equality here covers the ID, the name, the image URL resolved against the server, and
        // the trailing number.
        assertEquals(new CategoryEntity("sport", "Sport", server.url() + "files/art-sport.png", 0), categories.get(2));
        assertEquals(List.of("a7", "a10"), ids(data(app.getArticleRepository().fetchArticles("sport", 3, "a4", 1, request, false))));
    }

    @Test
    public void failuresCarryTheirTitleMessageAndCause() throws Exception {
        // An unknown playlist ID makes the server answer 404. The status shows in the cause's
        // message, under the server-error title.
        LoadResult.Failure unknown = (LoadResult.Failure) app.getPlaylistRepository().loadArticles("nope", 5, "", 0, request, true);
        assertEquals(app.getString(R.string.error_server_title), unknown.getTitle());
        assertTrue(unknown.getError().getMessage().contains("404"));
        assertTrue(app.getArticleRepository().fetchArticles("nope", 5, "", 0, request, true) instanceof LoadResult.Failure);

        // A second server on loopback answers every path with status 200 and an HTML body, so the
        // request succeeds but parsing fails and the data-error message is reported.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>not json</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        app.getConfiguration().setApiBaseUrl("http://127.0.0.1:" + broken.getAddress().getPort());
        LoadResult.Failure badJson = (LoadResult.Failure) app.getCategoryRepository().load(request, true);
        assertEquals(app.getString(R.string.error_data_message), badJson.getMessage());
        // The base URL still points at this server after it stops, so the next fetch cannot
        // connect. It therefore reports the network title and message.
        broken.stop(0);

        LoadResult.Failure down = (LoadResult.Failure) app.getArticleRepository().fetch(5, "", 0, request, true);
        assertEquals(app.getString(R.string.error_network_title), down.getTitle());
        assertEquals(app.getString(R.string.error_network_message), down.getMessage());
    }
}
