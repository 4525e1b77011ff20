/*
 * Drives the app's ApiRequest subclasses end to end against the backend that AppHost.start
 * launches, with one scenario per test. Every request goes through call, which executes it inside
 * AppHost.onBackground and returns a Capture; the assertions read its results, codes and error
 * fields. signUp has to run before any call that needs a session. It registers the device, copies
 * the returned client hash onto the AppState client, then registers an account and stores the
 * user, and later requests in the same test rely on that. Refusals from the backend arrive as
 * integer codes in the Capture, while a refused connection arrives as an error object.
 */
package com.alvira.datingapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import backend.BackendStandIn;
import com.alvira.datingapp.AppHost;
import com.alvira.datingapp.Capture;
import com.alvira.datingapp.RemoteUser;
import com.alvira.datingapp.account.login.LoginType;
import com.alvira.datingapp.filters.Gender;
import com.alvira.datingapp.model.ChatMessage;
import com.alvira.datingapp.model.DeviceInfo;
import com.alvira.datingapp.model.Location;
import com.alvira.datingapp.model.ShopItem;
import com.alvira.datingapp.model.User;
import com.alvira.datingapp.network.exceptions.ConnectionException;
import com.alvira.datingapp.network.request.ApiRequest;
import com.alvira.datingapp.network.request.GetProfileRequest;
import com.alvira.datingapp.network.request.GetUsersByLocationRequest;
import com.alvira.datingapp.network.request.NewConnectRequest;
import com.alvira.datingapp.network.request.PurchaseItemRequest;
import com.alvira.datingapp.network.request.RegisterDeviceRequest;
import com.alvira.datingapp.network.request.SearchLocationRequest;
import com.alvira.datingapp.network.request.SendMessagesRequest;
import com.alvira.datingapp.payments.methods.AccountSummary;
import com.alvira.datingapp.payments.methods.ActiveBoost;
import com.alvira.datingapp.state.AppState;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own request classes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Handle returned by AppHost.start, kept so that a test can stop the backend and make the next
     * request fail at connection level.
     */
    private BackendStandIn backend;
    private Context context;

    @Before
    public void start() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Executes the request inside AppHost.onBackground and returns the Capture it filled. The
     * lambda returns null only because onBackground takes a value-returning callback.
     */
    private <T> Capture<T> call(ApiRequest<T> request) throws Exception {
        Capture<T> capture = new Capture<>();
        AppHost.onBackground(() -> {
            request.execute(capture, true);
            return null;
        });
        return capture;
    }

    /** Registers the device and an account the way the app keeps them (AppState client and user). */
    private User signUp(String name) throws Exception {
        AppState state = AppState.Companion.get(context);
        // The device is registered first, and its client hash is set on the state's client before
        // the account request, so that request is made with the hash already in place.
        DeviceInfo device = call(new RegisterDeviceRequest(context, state.getClient())).results.get(0);
        state.getClient().setClientHash(device.getClientHash());
        NewConnectRequest request = new NewConnectRequest(context, LoginType.REGISTER);
        request.setRegistrationData(name.toLowerCase() + "@example.org", "secret1", name, Gender.MALE, "1990-01-01");
        User user = call(request).results.get(0);
        // Storing the user on AppState is the last step, so calls made after signUp go out as this
        // account.
        state.setUser(user);
        return user;
    }

    @Test
    public void sessionValuesGoWithEachRequest() throws Exception {
        // without a registered device the backend refuses the session request
        Capture<User> before = call(new GetProfileRequest(context));
        assertEquals(Arrays.asList(1105), before.codes);

        User me = signUp("Tom");
        assertTrue(me.getRegistration());
        User profile = call(new GetProfileRequest(context)).results.get(0);
        assertEquals(me.getUserId(), profile.getUserId());
        assertEquals("tom@example.org", profile.getEmail());
    }

    @Test
    public void loginErrorsArriveAsCodes() throws Exception {
        signUp("Tom");
        NewConnectRequest login = new NewConnectRequest(context, LoginType.LOGIN);
        login.setCredentials("tom@example.org", "wrong");
        // A wrong password for an existing account comes back as exactly one code, not as a thrown
        // error.
        assertEquals(Arrays.asList(ApiErrorCode.PASSWORD_INVALID.getErrorNumber()), call(login).codes);

        NewConnectRequest taken = new NewConnectRequest(context, LoginType.REGISTER);
        taken.setRegistrationData("tom@example.org", "secret1", "Tom", Gender.MALE, "2015-01-01");
        // A single refused registration can carry several codes at once: the email and name
        // already taken by signUp, and a 2015 birth date rejected as too young.
        List<Integer> codes = call(taken).codes;
        assertTrue(codes.contains(ApiErrorCode.EMAIL_IN_USE.getErrorNumber()));
        assertTrue(codes.contains(ApiErrorCode.USERNAME_IN_USE.getErrorNumber()));
        assertTrue(codes.contains(ApiErrorCode.BIRTHDAY_TOO_YOUNG.getErrorNumber()));
    }

    @Test
    public void refusedConnectionIsAConnectionException() throws Exception {
        // The backend is stopped after setup, so the next request cannot connect and the Capture
        // holds an error instead of codes.
        backend.stop();
        Capture<User> capture = call(new GetProfileRequest(context));
        assertTrue(capture.error instanceof ConnectionException);
    }

    @Test
    public void answerWithANullPiggybackAndAnOldTickerTypeIsParsed() throws Exception {
        // A raw answer with a null "p" field and one content item of type profileVisitView.
        // Parsing must not fail on the null, and it must map that type to the visitors screen.
        com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString("{\"p\":null,\"d\":{\"content\":[{\"text\":\"Anna\",\"type\":\"profileVisitView\"}]}}").getAsJsonObject();
        List<? extends com.alvira.datingapp.model.Ticker> tickers = new com.alvira.datingapp.network.parsers.TickerResponseParser().parseResponse(context, answer);
        assertEquals(com.alvira.datingapp.views.screens.Screen.VISITORS, tickers.get(0).getType());
    }

    @Test
    public void streamLocationAndShopRequests() throws Exception {
        // Two remote users live in different cities and only Anna is in Hamburg, so the location
        // query must return exactly her.
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        RemoteUser.register("Lena", 1, "1996-03-01", "Munich", "DE");
        signUp("Tom");

        List<? extends User> hamburg = call(new GetUsersByLocationRequest(context, "Hamburg", "DE", false, 0, 20)).results.get(0);
        assertEquals(1, hamburg.size());
        assertEquals(anna.userId, hamburg.get(0).getUserId());

        // The search text "ham" is a prefix of Hamburg, and the first match is expected to be that
        // city.
        List<? extends Location> cities = call(new SearchLocationRequest(context, "ham")).results.get(0);
        assertEquals("Hamburg", cities.get(0).getCity());

        ShopItem icebreaker = new ShopItem();
        icebreaker.setId(7);
        // Buying item 7 once leaves a coin count of 0 and a boost whose end lies after the current
        // time.
        ActiveBoost boost = call(new PurchaseItemRequest(context, icebreaker)).results.get(0);
        assertEquals(0, boost.getCoinCount());
        assertTrue(boost.getEnd() > System.currentTimeMillis());
        // a second icebreaker costs more coins than are left
        assertEquals(Arrays.asList(ApiErrorCode.NOT_ENOUGH_COINS.getErrorNumber()), call(new PurchaseItemRequest(context, icebreaker)).codes);
    }

    @Test
    public void messagesAreChargedPerItem() throws Exception {
        RemoteUser anna = RemoteUser.register("Anna", 1, "1995-03-01", "Hamburg", "DE");
        signUp("Tom");
        ChatMessage text = new ChatMessage();
        text.setForeignUserId(anna.userId);
        text.setMessage("hello");
        text.setShopItemId(1);
        text.setClientMessageId("c1");
        // One text message sent with shop item 1. The summary reports a remaining balance of 48
        // coins and a server-assigned message id above zero.
        AccountSummary summary = call(new SendMessagesRequest(context, Arrays.asList(text))).results.get(0);
        assertEquals(48, summary.getCoins());
        assertTrue(summary.getMessages().get(0).getMessageId() > 0);
        assertFalse(summary.getMessages().get(0).getErrorCodes().contains(1112));
    }
}
