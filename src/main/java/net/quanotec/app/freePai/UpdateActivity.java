/*
 * Screen for changing the signed-in user's password. BaseActivity's setup hooks bind the three
 * password fields and the confirm button, put the account name in the header, and wire the button.
 * A tap runs proving, which checks the input against the cached account and calls update only when
 * every check passes. On success the saved login entry and the cached account are cleared and the
 * user is sent to LoginActivity. Constants.CACHE.ACCOUNT must be set before this screen opens,
 * because initDatas, proving and update all read it.
 */
package net.quanotec.app.freePai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.freePai.api.API;
import net.quanotec.app.freePai.common.Constants;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.view.ClearEditText;
import net.quanotec.utils.exception.HttpException;

public class UpdateActivity extends BaseActivity implements View.OnClickListener
{

    private Button mBtnSureUpdate;

    private ClearEditText mEtNewPassword;

    private ClearEditText mEtOldPassword;

    private ClearEditText mEtSurePassword;

    private TextView mTvUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_update);
    }

    @Override
    public void initView()
    {
        mTvUsername = (TextView) findViewById(R.id.username_update);
        mEtOldPassword = (ClearEditText) findViewById(R.id.old_password);
        mEtNewPassword = (ClearEditText) findViewById(R.id.new_password);
        mEtSurePassword = (ClearEditText) findViewById(R.id.sure_password);
        mBtnSureUpdate = (Button) findViewById(R.id.sure_update);
    }

    @Override
    public void initDatas()
    {
        mTvTitle.setText(getString(R.string.change_password));
        mTvUsername.setText(getString(R.string.account) + Constants.CACHE.ACCOUNT.getUsername());
    }

    @Override
    public void initListener()
    {
        mBtnSureUpdate.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result codes 10 and 11 are handled the same way: the returned "page" extra, or 0 if it
        // is absent, goes to intentForResult. Any other result code, including a cancel, is
        // ignored.
        switch(resultCode)
        {
            case 10:
                intentForResult(data.getIntExtra("page", 0));
                break;
                
            case 11:
                intentForResult(data.getIntExtra("page", 0));
                break;

            default:
                break;
        }
    }

    private void update(String password)
    {
        // On success the callback gets the server's reply decoded as an Account. On failure it
        // gets an error message string, which is looked up in ERROR_MAP to pick the text shown.
        API<Account> api = new API<Account>()
        {
            @Override
            public void success(Account account)
            {
                // Password changed: drop the stored login and ask the user to sign in again
                SharedPreferences.Editor edit = mPreferences.edit();
                // Storing null under the code of the Account in the response clears that saved
                // entry. commit writes it synchronously, before navigation starts.
                edit.putString(account.getCode(), null).commit();
                Constants.CACHE.ACCOUNT = null;
                showTextLong(getString(R.string.password_updated));
                intent(LoginActivity.class, mPid);
            }

            @Override
            public void failure(HttpException e, String errorMsg)
            {
                showTextLong(Constants.ERROR.ERROR_MAP.get(errorMsg));
            }
        };
        
        // Only uid and the new password are sent. The old password was already checked locally in
        // proving and is not part of the request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("command", "ResetPass");
        params.put("uid", String.valueOf(Constants.CACHE.ACCOUNT.getId()));
        params.put("password", password);
        
        api.request("api", params, Account.class);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * message. For example, an old password that matches the cache, new "x1" and confirmation "x2"
     * pass the first four checks and fail only at the last. The old password is compared by exact,
     * case-sensitive equals with the cached password, with no server call. Returns true only after
     * update has been called.
     */
    private boolean proving()
    {
        String newPass = mEtNewPassword.getText().toString();
        String oldPass = mEtOldPassword.getText().toString();
        String surePass = mEtSurePassword.getText().toString();
        
        if (oldPass == null || oldPass.isEmpty())
        {
            showTextLong(getString(R.string.et_password));
            return false;
        }
        
        if (!oldPass.equals(Constants.CACHE.ACCOUNT.getPassword()))
        {
            showTextLong(getString(R.string.password_error));
            return false;
        }
        
        if (newPass == null || newPass.isEmpty())
        {
            showTextLong(getString(R.string.et_new_password));
            return false;
        }
        
        if (surePass == null || surePass.isEmpty())
        {
            showTextLong(getString(R.string.et_password_town));
            return false;
        }
        
        if (!newPass.equals(surePass))
        {
            showTextLong(getString(R.string.passwor_inconformity));
            return false;
        }
        
        update(newPass);
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.sure_update:
            	proving();
                break;

            default:
                break;
        }
    }
}
