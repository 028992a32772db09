package com.google.android.gms.common;
/* Stand-in for Google Play services (not served): called members only. */
import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
public class AccountPicker {
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
    }
}
