/*
 * Reads and writes XMPP vCard avatars over the connection inherited from PhonelixChatSuperClass.
 * The file-based setter shrinks an image to a small JPEG and passes the bytes to the byte-array
 * setter, which loads the user's own vCard, replaces its avatar and saves it back. The getters
 * load either the user's own vCard or the one of a contact whose address is first converted to its
 * server form.
 */
package cz.branelix.android.phonelix.chat.background.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.branelix.android.phonelix.chat.background.PhonelixChatSuperClass;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import org.jxmpp.jid.impl.JidCreate;

import lombok.SneakyThrows;

public class PhonelixVcardManager extends PhonelixChatSuperClass {


    /**
     * PhonelixChatSuperClass is a super class for work with XMPP connection
     *
     * @param context application context
     */
    public PhonelixVcardManager(Context context) {
        super(context);
    }


    public void setAvatar(File file) {
        // Decodes the whole image file into memory before scaling.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        int scaledSize = 64;
        // Both sides are forced to 64 pixels, so a 640x480 photo becomes 64x64 with its aspect
        // ratio changed; false turns off filtering.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize, scaledSize, false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality setting.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] byteArray = stream.toByteArray();
        setAvatar(byteArray);
    }


    /**
     * SneakyThrows lets Smack's checked exceptions propagate to the caller without being declared.
     */
    @SneakyThrows
    public void setAvatar(byte[] avatarData) {
        VCardManager vCardManager = VCardManager.getInstanceFor(connection);
        VCard vCard = vCardManager.loadVCard();
        // Loading first keeps the other vCard fields, since the whole card is saved back with only
        // the avatar changed.
        vCard.setAvatar(avatarData);
        vCardManager.saveVCard(vCard);
    }


    @SneakyThrows
    public byte[] getAvatar() {
        VCardManager vCardManager = VCardManager.getInstanceFor(connection);
        VCard vCard = vCardManager.loadVCard();
        return vCard.getAvatar();
    }


    @SneakyThrows
    public byte[] getAvatar(String email) {
        // The plain address is converted to the server form before being parsed as a bare JID.
        email = getEmailForServer(email);
        VCardManager vCardManager = VCardManager.getInstanceFor(connection);
        VCard vCard = vCardManager.loadVCard(JidCreate.entityBareFrom(email));
        return vCard.getAvatar();
    }

}
