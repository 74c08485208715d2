/*
 * Stand-in for the token service of Google Play services (the service GoogleAuthUtil binds to,
 * com.google.android.gms/.auth.GetToken), whose sign-in side cannot be reached here. It plays only
 * the service's side of the binder protocol that the served play-services-auth-base SDK speaks:
 * getTokenWithDetails answers with a token from SocialSignIn for the account, which the server
 * stand-in accepts as a Google login. A device's host makes it bindable (the test, under
 * Robolectric), as Play services is on a device.
 */
package standin.signin;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.TokenData;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class GoogleTokenService extends Binder {

    /** The component GoogleAuthUtil binds to. */
    public static final String PACKAGE = "com.google.android.gms";
    public static final String CLASS = "com.google.android.gms.auth.GetToken";

    private static final String DESCRIPTOR = "com.google.android.auth.IAuthManagerService";
    /** getTokenWithDetails(Account, String scope, Bundle options): Bundle. */
    private static final int GET_TOKEN_WITH_DETAILS = 5;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != GET_TOKEN_WITH_DETAILS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
        String scope = data.readString();
        Bundle result = new Bundle();
        if (account == null || scope == null) {
            result.putString("Error", "BadRequest");
        } else {
            Bundle details = new Bundle();
            details.putParcelable("TokenData", tokenData(SocialSignIn.authorize("google", account.name, false).token));
            result.putBundle("tokenDetails", details);
        }
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }

    /** TokenData as the service writes it (version 1, the token), read back by its own creator. */
    private static TokenData tokenData(String token) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeInt(parcel, 1, 1);
            SafeParcelWriter.writeString(parcel, 2, token, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return TokenData.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
