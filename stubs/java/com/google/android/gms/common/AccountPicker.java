package com.google.android.gms.common;
/*
 * Stand-in for Google Play services' account picker (not served). The picker screen does not run
 * here: whoever starts the app answers the intent it is started with.
 */
import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
public class AccountPicker {
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Arguments are ignored; Play services puts them on the intent as extras.
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
    }
}
