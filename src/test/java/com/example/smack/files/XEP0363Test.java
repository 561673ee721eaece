package com.example.smack.files;


import com.example.smack.files.element.SlotIQ;
import com.example.smack.files.provider.ChatFileTransfer;

import cz.branelix.android.phonelix.activities.profile.SignedIn;
import cz.branelix.android.phonelix.other.PhonelixBuildConfig;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat's file upload (job 43) against the running ejabberd: slot from upload.&lt;domain&gt;, https PUT, and the
 * get URL the other side downloads. The connection is set up as PhonelixChatManager.connect sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class XEP0363Test {

    private XMPPTCPConnection connection;
    private ChatFileParams sent;

    @Before
    public void login() throws Exception {
        connection = SignedIn.xmppClient("jan.novak.at.acme.example", "Heslo123");
    }

    @After
    public void logout() {
        connection.disconnect();
    }

    private XEP0363 xep0363() {
        XEP0363 xep0363 = new XEP0363(connection, PhonelixBuildConfig.CHAT_ADDRESS) {
            @Override
            public String createSubject(ChatFileParams chatFileParams) {
                return chatFileParams.getDownloadUrl();
            }
        };
        xep0363.setUploadFileListener(new UploadFileListener() {
            public void onSlotRecivied(String id, SlotIQ slotIQ) {
            }

            public void onUploadStart(ChatFileParams params, UploadFileLockMonitor monitor) {
                monitor.setUnlock(true);
            }

            public void onProgresReport(String id, long current, long max) {
            }

            public void onSend(ChatFileParams params) {
                sent = params;
            }

            public void onError(ChatFileParams params, int httpCode) {
            }

            public boolean isInterupted(String id) {
                return false;
            }
        });
        return xep0363;
    }

    @Test
    public void fileIsUploadedAndTheOtherSideDownloadsIt() throws Exception {
        File file = File.createTempFile("report", ".txt");
        byte[] content = "quarterly numbers".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);

        xep0363().sendFile("7", "synch7", "petra.svobodova@acme.example", "report", ChatType.FILE,
                new ChatFileTransfer<>(file));

        assertTrue(sent.getDownloadUrl().startsWith("https://upload." + PhonelixBuildConfig.CHAT_ADDRESS + ":5443/"));
        assertArrayEquals(content, IOUtils.toByteArray(new URL(sent.getDownloadUrl())));
    }

    @Test(expected = XEP0363.LargeFileException.class)
    public void fileOverTheServersLimitIsRefused() throws Exception {
        xep0363().sendFile("8", "synch8", "petra.svobodova@acme.example", "big", ChatType.FILE,
                new ChatFileTransfer<>(new SmackUploadFile(new ByteArrayInputStream(new byte[0]), "big.bin", 200_000_000L)));
    }
}
