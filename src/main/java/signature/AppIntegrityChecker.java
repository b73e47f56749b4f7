/*
 * Checks whether the running app's signing certificate matches one of two accepted SHA-256
 * digests. Both isValid and verify pass straight to isSignatureValid. It reads the first APK
 * contents signer, hashes it, writes the digest as uppercase hex and looks it up in
 * validSignatures. A missing signer list, or any failure while reading or hashing, gives false,
 * and each call logs the computed and expected digests.
 */
package signature;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.collections.SetsKt;

public abstract class AppIntegrityChecker {
    // Accepted SHA-256 digests of the signing certificate
    public static final Set<String> validSignatures = SetsKt.setOf(new String[]{
            "3EB6EDBEEF1EDBB4F54DE65D1D86D904B362518483965FDF2222E8DB00A3525B",
            "341784A452E81FED8064043C3F661E047BEE8B2EBD7CC642B2CDF18742B2DF16"
    });

    public static boolean isValid(Context context) { return isSignatureValid(context); }

    public static boolean verify(Context context) { return isSignatureValid(context); }

    public static boolean isSignatureValid(Context context) {
        String currentSignature;
        Signature[] apkContentsSigners;

        // This dereferences context, so a null argument fails here with a NullPointerException
        // before any lookup.
        context.getClass();

        try {
            // Only signingInfo from the returned package info is used, and a null signingInfo
            // leads to a null signer array.
            SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728).signingInfo;
            apkContentsSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;

            // A missing or empty signer list leaves no digest, and the method later returns false
            // for it.
            if (apkContentsSigners == null || apkContentsSigners.length == 0) {
                currentSignature = null;
            } else {
                // Take the first signature
                Signature sig = apkContentsSigners[0];

                // Hash the signature with SHA-256
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray());
                digest.getClass();

                // Convert bytes to hex string
                currentSignature = ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02X", b));
            }
        } catch (Exception e) {
            // Any exception, such as an unknown package or an unavailable algorithm, is logged and
            // treated as no signature.
            Log.e("SignatureVerifier", "Error getting signature: " + e.getMessage(), e);
            currentSignature = null;
        }


        // Log current signature for debugging
        Log.i("SignatureVerifier", "========================================");
        Log.i("SignatureVerifier", "Checking signature validity");
        Log.i("SignatureVerifier", "Current signature: " + currentSignature);
        Log.i("SignatureVerifier", "Expected signatures: " + CollectionsKt.joinToString(validSignatures, ", ", "", "", -1, "...", null));
        Log.i("SignatureVerifier", "========================================");

        // Null and empty both count as unreadable and return false without any comparison.
        if (currentSignature == null || currentSignature.length() == 0) {
            Log.e("SignatureVerifier", "Could not get app signature");
            return false;
        }

        // Check against all valid signatures
        final boolean isValid = validSignatures.contains(currentSignature);
        if (isValid) {
            Log.i("SignatureVerifier", "✅ Signature valid!");
        } else {
            Log.e("SignatureVerifier", "⚠️ SIGNATURE MISMATCH - App may be tampered!");
            Log.e("SignatureVerifier", "Current signature: " + currentSignature);
            Log.e("SignatureVerifier", "Copy this signature and add to VALID_SIGNATURES if this is legitimate:");
            Log.e("SignatureVerifier", "\"" + currentSignature + "\",");
        }
        return isValid;
    }
}
