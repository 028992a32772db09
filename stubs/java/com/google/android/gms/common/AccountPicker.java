package com.google.android.gms.common;
/*
 * Stand-in for Google Play services' account picker (not served). The picker screen does not run
 * here: pickedAccount() is what it answers, the account signed in on GooglePlayServicesUtil, or
 * null for cancel.
 */
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
public class AccountPicker {
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
    }

    public static Intent pickedAccount() {
        String email = GooglePlayServicesUtil.email;
        return email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }
}
