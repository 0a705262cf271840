/*
 * Runs a phone-number login flow for a LoginView by sending requests through UserCenterApi and
 * handling the replies in four static callback classes. loadDefault sends the SMS login request,
 * and LoginStatusCallback saves the returned session id, sets statusOk from the reply's status
 * field, and at once sends one of two signed JSON requests reported through ResultCallback.
 * sendPlainRequest and sendFormRequest later read statusOk and the inherited sessionId, so their
 * branch depends on that first reply having arrived. refresh fetches a verify image through
 * CaptchaCallback, which also replaces the session id, and ResultCallback calls refresh on a 305
 * failure.
 */
package com.zendevan.login.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import com.zendevan.userinfo.UserInfoLoader;
import com.zendevan.config.LoginConfig;
import com.zendevan.config.UserCenterApi;
import com.zendevan.model.ApiResponse;
import com.zendevan.config.net.CertificateManager;
import com.zendevan.callback.ResponseCallback;
import com.zendevan.callback.SessionCallback;
import com.zendevan.net.request.BaseRequest;
import com.zendevan.login.view.LoginView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginPresenter extends UserInfoLoader {

  /**
   * Kept alongside the copy passed to the superclass so the callbacks can reach the view through
   * getView.
   */
  private LoginView view;
  /**
   * Starts false and is written only by LoginStatusCallback: true for status "1" and false for
   * status "0". Any other status leaves it unchanged.
   */
  private boolean statusOk;

  public LoginPresenter(LoginView loginView) {
    super(loginView);
    this.view = loginView;
  }

  /**
   * Starts the flow. The project id and the given value go to the SMS login request, whose
   * status reply then selects the follow-up request.
   */
  public void loadDefault(String phone) {
    // The request goes out with a null first argument because no session id has been saved at this
    // point.
    requestWithCallback(LoginConfig.projectId, phone);
  }

  /**
   * Issues one of two request types depending on statusOk. The trailing code is the check code,
   * and a non-empty code sets the ResultCallback flag.
   */
  public void sendPlainRequest(String phone, String checkCode) {
    // True selects requestSignedJson and false selects requestSignedJsonPhone. sessionId is
    // whatever value the most recent callback saved.
    if (statusOk) {
      postWithCallback(phone, sessionId, checkCode);
    } else {
      postFormWithCallback(phone, sessionId, checkCode);
    }
  }

  /**
   * Issues one of two requests using the stored sessionId and the project id. Both requests report
   * through RefreshCallback.
   */
  public void sendFormRequest(String phone, String code) {
    // True selects requestSmsRegister and false selects requestPhoneUnbind. Both calls pass the
    // session value first and the phone after the project id.
    if (statusOk) {
      submitPost(sessionId, LoginConfig.projectId, phone, code);
    } else {
      submitForm(sessionId, LoginConfig.projectId, phone, code);
    }
  }

  /**
   * Sends the current sessionId. CaptchaCallback decodes the reply body as an image and saves the
   * reply's Set-Cookie header as the new session id.
   */
  public void refresh() {
    BaseRequest request = UserCenterApi.getInstance()
        .requestDeviceInfo(LoginConfig.projectId, sessionId);
    // When the API returns no request, nothing is enqueued and no callback or view update follows.
    // Every request method here uses the same pattern.
    if (null != request) {
      request.enqueueFluent(new CaptchaCallback(this));
    }
  }

  private LoginView getView() {
    return view;
  }

  /**
   * Only LoginStatusCallback calls this, right before it sends the matching follow-up request.
   */
  private void setStatusOk(boolean flag) {
    statusOk = flag;
  }

  private void requestWithCallback(String projectId, String phone) {
    BaseRequest request = UserCenterApi.getInstance()
        .requestPhoneSmsLogin(null, projectId, phone);
    if (null != request) {
      request.enqueueFluent(new LoginStatusCallback(this, phone));
    }
  }

  private void postWithCallback(String phone, String cookie, String checkCode) {
    String projectId = LoginConfig.projectId;
    // When LoginConfig.projectId is empty, no request is made and no callback runs, so the view
    // receives no response.
    if (!TextUtils.isEmpty(projectId)) {
      BaseRequest request = UserCenterApi.getInstance()
          .requestSignedJson(projectId, phone, cookie, checkCode);
      if (null != request) {
        request.enqueueFluent(new ResultCallback(this, !TextUtils.isEmpty(checkCode)));
      }
    }
  }

  /**
   * Same guard and callback as postWithCallback. Only the API call differs.
   */
  private void postFormWithCallback(String phone, String cookie, String checkCode) {
    String projectId = LoginConfig.projectId;
    if (!TextUtils.isEmpty(projectId)) {
      BaseRequest request = UserCenterApi.getInstance()
          .requestSignedJsonPhone(projectId, phone, cookie, checkCode);
      if (null != request) {
        request.enqueueFluent(new ResultCallback(this, !TextUtils.isEmpty(checkCode)));
      }
    }
  }

  /**
   * Unlike the two signed JSON methods, this method and submitForm send even when the project id
   * is empty.
   */
  private void submitPost(String cookie, String projectId, String phone, String code) {
    BaseRequest request = UserCenterApi.getInstance()
        .requestSmsRegister(cookie, projectId, phone, code);
    if (null != request) {
      request.enqueueFluent(new RefreshCallback(this));
    }
  }

  private void submitForm(String cookie, String projectId, String phone, String code) {
    BaseRequest request = UserCenterApi.getInstance()
        .requestPhoneUnbind(cookie, projectId, phone, code);
    if (null != request) {
      request.enqueueFluent(new RefreshCallback(this));
    }
  }

  /**
   * Reports the register and unbind requests. A 200 success starts the inherited user info load,
   * and errors and failures go to onRefreshError.
   */
  public static class RefreshCallback extends SessionCallback {

    /**
     * Held weakly so a pending request does not keep the presenter reachable. Each handler does
     * nothing once the reference is cleared.
     */
    WeakReference<LoginPresenter> presenterRef;

    public RefreshCallback(LoginPresenter presenter) {
      presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onRequest(Request request) {
      super.onRequest(request);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView) {
          loginView.showLoading();
        }
      }
    }

    @Override
    public void onSuccess(ApiResponse response) {
      super.onSuccess(response);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        // A reply reaching onSuccess with any code other than 200 leaves the view unchanged.
        if (null != response && response.code == 200) {
          // Passes response.cookie, while the other callbacks save response.setCookie.
          presenter.loadUserInfo(response.cookie);
        }
      }
    }

    @Override
    public void onError(Exception e) {
      super.onError(e);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView) {
          loginView.onRefreshError(NETWORK_ERROR_CODE, "\u7f51\u7edc\u9519\u8bef");
        }
      }
    }

    @Override
    public void onFailure(ApiResponse response) {
      super.onFailure(response);
      // A null failure response produces no view call.
      if (null != response) {
        LoginPresenter presenter = presenterRef.get();
        if (null != presenter) {
          LoginView loginView = presenter.getView();
          if (null != loginView) {
            loginView.onRefreshError(response.code, response.msg);
          }
        }
      }
    }
  }

  /**
   * Handles the image request. Unlike the other callbacks, it reads the raw Response in
   * parseResponse and posts every view call through the CertificateManager handler, so the view
   * runs on that handler's thread.
   */
  public static class CaptchaCallback extends ResponseCallback {

    private WeakReference<LoginPresenter> presenterRef;
    /**
     * Looked up once when the callback is built. Each view update is posted to its handler.
     */
    private CertificateManager manager;

    public CaptchaCallback(LoginPresenter presenter) {
      presenterRef = new WeakReference<>(presenter);
      manager = CertificateManager.getInstance();
    }

    @Override
    public void onRequest(Request request) {
      super.onRequest(request);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        final LoginView loginView = presenter.getView();
        if (null != loginView) {
          // Runs the view call later on the handler's thread instead of on the thread that
          // delivered the callback.
          manager.getHandler().post(new Runnable() {
            @Override
            public void run() {
              loginView.dismissView();
            }
          });
        }
      }
    }

    @Override
    public void onError(Exception e) {
      super.onError(e);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        final LoginView loginView = presenter.getView();
        if (null != loginView) {
          manager.getHandler().post(new Runnable() {
            @Override
            public void run() {
              loginView.onLoginFailed(NETWORK_ERROR_CODE, "\u7f51\u7edc\u9519\u8bef");
            }
          });
        }
      }
    }

    @Override
    public Object parseResponse(Response response) {
      // Always returns an empty string. The decoded image reaches the view only through the posted
      // runnable, and if the presenter is gone or the response is null the body is never read.
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        if (null != response) {
          InputStream is = null;
          try {
            is = response.body().byteStream();
            // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
            // would be passed on to showVerifyImage.
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            // The header value is saved without the null-to-empty substitution that the other
            // callbacks apply.
            String setCookie = response.header("Set-Cookie");
            presenter.saveSessionId(setCookie);
            // Reads the field directly. It is the same object that getView returns.
            final LoginView loginView = presenter.view;
            if (null != loginView) {
              manager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                  loginView.showVerifyImage(bitmap);
                }
              });
            }
          } catch (Exception ex) {
            // Read and decode exceptions take the same path as network errors: a posted
            // onLoginFailed with NETWORK_ERROR_CODE.
            onError(ex);
          } finally {
            // Closes the body stream on both the success and the exception path. A failure while
            // closing is ignored.
            if (null != is) {
              try {
                is.close();
              } catch (IOException ignored) {

              }
            }
          }
        }
      }
      return "";
    }

    @Override
    public void onFailure(Object result) {
      super.onFailure(result);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        final LoginView loginView = presenter.getView();
        if (null != loginView) {
          manager.getHandler().post(new Runnable() {
            @Override
            public void run() {
              loginView.onLoginFailed(NETWORK_ERROR_CODE, "\u7f51\u7edc\u9519\u8bef");
            }
          });
        }
      }
    }
  }

  /**
   * Handles the reply to the SMS login request. It saves the session id, records the account
   * status and immediately sends the follow-up signed request for the same phone.
   */
  public static class LoginStatusCallback extends SessionCallback {

    WeakReference<LoginPresenter> presenterRef;
    /**
     * Kept so the follow-up request and the account hint use the number that started the flow.
     */
    private String phone;

    public LoginStatusCallback(LoginPresenter presenter, String phone) {
      presenterRef = new WeakReference<>(presenter);
      this.phone = phone;
    }

    @Override
    public void onRequest(Request request) {
      super.onRequest(request);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        // The view is dereferenced without the null check the other handlers use.
        presenter.getView().hideLoading();
      }
    }

    @Override
    public void onSuccess(ApiResponse response) {
      super.onSuccess(response);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != response) {
          if (response.code == 200) {
            // A missing cookie is saved as an empty string.
            String sessionCookie = response.setCookie;
            if (null == sessionCookie) {
              sessionCookie = "";
            }
            presenter.saveSessionId(sessionCookie);
            try {
              // response.data must be a JSON object. A parse failure goes to onError, which shows
              // NETWORK_ERROR_CODE. A missing status gives optString an empty string, which
              // matches neither branch, so only the session id is saved.
              JSONObject jo = new JSONObject(response.data);
              String status = jo.optString("status");
              if (status.equals("1")) {
                // Set before the follow-up is sent so later sendPlainRequest and sendFormRequest
                // calls take the branch that matches this reply.
                presenter.setStatusOk(true);
                // A null code makes the ResultCallback flag false, so this automatic follow-up is
                // reported with the flag off.
                presenter.postWithCallback(phone, sessionCookie, null);
                if (null != loginView) {
                  loginView.showAccountHint(phone, true);
                }
              } else if (status.equals("0")) {
                presenter.setStatusOk(false);
                // As in the "1" branch, the code is null, so the follow-up ResultCallback runs
                // with its flag false.
                presenter.postFormWithCallback(phone, sessionCookie, null);
                if (null != loginView) {
                  loginView.showAccountHint(phone, false);
                }
              }
            } catch (Exception ex) {
              onError(ex);
            }
          } else {
            // A non-200 code that still arrives at onSuccess is shown as an ordinary error.
            if (null != loginView) {
              loginView.showError(response.code, response.msg);
            }
          }
        }
      }
    }

    @Override
    public void onFailure(ApiResponse response) {
      super.onFailure(response);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView && null != response) {
          loginView.showError(response.code, response.msg);
        }
      }
    }

    @Override
    public void onError(Exception e) {
      super.onError(e);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView) {
          loginView.showError(NETWORK_ERROR_CODE, "\u7f51\u7edc\u9519\u8bef");
        }
      }
    }
  }

  /**
   * Reports the two signed JSON requests. Success saves a new session id, and a 305 failure clears
   * the input and requests a new image.
   */
  public static class ResultCallback extends SessionCallback {

    private WeakReference<LoginPresenter> presenterRef;
    private boolean enabled;

    /**
     * The flag is true only when the caller passed a non-empty code. It is forwarded unchanged to
     * setLoading, setLoginEnabled and onLoginResult.
     */
    public ResultCallback(LoginPresenter presenter, boolean enabled) {
      presenterRef = new WeakReference<>(presenter);
      this.enabled = enabled;
    }

    @Override
    public void onRequest(Request request) {
      super.onRequest(request);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView) {
          // For example, the automatic follow-up from LoginStatusCallback passes a null code, so
          // this call receives false.
          loginView.setLoading(enabled);
        }
      }
    }

    @Override
    public void onSuccess(ApiResponse response) {
      super.onSuccess(response);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        if (null != response && response.code == 200) {
          String cookie = response.setCookie;
          // A missing cookie is stored as an empty string, replacing the session id saved earlier.
          if (null == cookie) {
            cookie = "";
          }
          presenter.saveSessionId(cookie);
          LoginView loginView = presenter.getView();
          if (null != loginView) {
            // Called only after the session id is saved, so a login enabled here sends the new
            // value.
            loginView.setLoginEnabled(enabled);
          }
        }
      }
    }

    @Override
    public void onError(Exception e) {
      super.onError(e);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != loginView) {
          loginView.onLoginResult(enabled, NETWORK_ERROR_CODE, "\u7f51\u7edc\u9519\u8bef");
        }
      }
    }

    @Override
    public void onFailure(ApiResponse response) {
      super.onFailure(response);
      LoginPresenter presenter = presenterRef.get();
      if (null != presenter) {
        LoginView loginView = presenter.getView();
        if (null != response) {
          // 305 clears the input and calls refresh, which fetches a new image and session id.
          // Every other code is passed to onLoginResult with the same flag.
          if (response.code == 305) {
            if (null != loginView) {
              loginView.clearInput();
            }
            presenter.refresh();
          } else {
            loginView.onLoginResult(enabled, response.code, response.msg);
          }
        }
      }
    }
  }
}
