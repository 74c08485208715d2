/*
 * Checks that the API models read the server's JSON through the mapper from
 * NetworkService.createDefaultObjectMapper, the one the app's requests are read with. It covers a
 * user with an extra unknown property, metadata with dotted keys, and chat messages whose class is
 * picked by messageType. The JSON is written with single quotes, which read swaps for double ones.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The API models as the app's own ObjectMapper reads the server's JSON through their Jackson
 * annotations.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * The app's own mapper, so its settings and the models' annotations are what get tested.
     */
    private final ObjectMapper mMapper = NetworkService.createDefaultObjectMapper();

    /**
     * Every single quote is replaced, so test JSON cannot hold an apostrophe inside a value.
     */
    private <T> T read(String json, Class<T> type) throws Exception {
        return mMapper.readValue(json.replace('\'', '"'), type);
    }

    @Test
    public void userIsReadFromItsPropertiesAndUnknownTypesReadAsEmail() throws Exception {
        // somethingNew is no User property, yet reading succeeds. The type " phone", with a
        // leading space and in lower case, still has to come out as PHONE, and the birthDate
        // string becomes a date with year 1990.
        User user = read("{'userId':'1001','login':'ann@example.com','type':' phone','name':'Ann',"
                + "'sex':'female','birthDate':'1990-05-01','validated':true,'somethingNew':1}", User.class);
        assertEquals("1001", user.getId());
        assertEquals("ann@example.com", user.getLogin());
        assertEquals(User.Type.PHONE, user.getType());
        assertEquals("Ann", user.getName());
        assertEquals(Gender.FEMALE, user.getGender());
        assertEquals(1990, user.getBirthDate().getYear());
        assertTrue(user.isValidated());

        // A type value that the enum does not know reads as EMAIL instead of failing.
        assertEquals(User.Type.EMAIL, read("{'userId':'1002','type':'PIGEON'}", User.class).getType());
    }

    @Test
    public void metadataIsReadFromItsDottedKeys() throws Exception {
        Metadata metadata = read("{'upload.url':'http://host/upload','localization.language':'en',"
                + "'localization.version':'7','comet.client.history.period.seconds':300,"
                + "'locale.languages':[{'id':1,'code':'en','locale':'en'}],'push.in.app.enabled':true}",
                Metadata.class);
        assertEquals("http://host/upload", metadata.getUploadUrl());
        assertEquals("7", metadata.getLocalizationVersion());
        assertEquals(300, metadata.getCometHistoryPeriod());
        assertEquals("en", metadata.getLanguages().iterator().next().getCode());
        assertTrue(metadata.isPushInAppEnabled());
        // Neither offline nor the update flag appears in the JSON, so both are read as false.
        assertFalse(metadata.isOffline());
        assertFalse(metadata.isNeedToUpdate());
    }

    @Test
    public void chatMessageSubtypeFollowsMessageType() throws Exception {
        // messageType PHOTO picks PhotoChatMessage. Its payload's storageId comes back as 77, the
        // epoch millis of creationDate come back exactly, and the JSON id is read as the message
        // id.
        ChatMessage photo = read("{'messageType':'PHOTO','id':5,'fromUserId':'1001','creationDate':1500000000000,"
                + "'messagePayload':{'storageId':77,'width':640,'height':480}}", ChatMessage.class);
        assertTrue(photo instanceof PhotoChatMessage);
        assertEquals(77, ((PhotoChatMessage) photo).getMessagePayload().getStorageId());
        assertEquals(1500000000000L, photo.getCreationDate().getMillis());
        assertEquals(5, photo.getMessageId());

        // An unknown messageType falls back to the base ChatMessage class, which still keeps the
        // message text.
        ChatMessage unknown = read("{'messageType':'HOLOGRAM','id':6,'message':'hi'}", ChatMessage.class);
        assertSame(ChatMessage.class, unknown.getClass());
        assertEquals("hi", unknown.getMessage());
    }
}
