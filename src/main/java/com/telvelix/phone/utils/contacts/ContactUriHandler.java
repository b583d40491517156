package com.telvelix.phone.utils.contacts;

import android.content.Context;
import android.net.Uri;

import com.telvelix.phone.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a shared contact into a .vcf file of the app's own, so it can be attached to a message.
 */
public class ContactUriHandler {
    public Uri fromUriToVcardFileUri(Context context, Uri contactUri) {
        File vcard = new File(context.getCacheDir(), "contact_" + System.currentTimeMillis() + ".vcf");
        try (InputStream in = context.getContentResolver().openInputStream(contactUri);
             OutputStream out = new FileOutputStream(vcard)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(vcard);
        } catch (IOException | RuntimeException e) {
            Log.e("Could not read the shared contact " + contactUri, e);
            return null;
        }
    }
}
