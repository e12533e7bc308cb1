/*
 * Talks to the RPC server with protobuf bodies over HTTP POST. activeToken saves the token it gets
 * in the user preferences, and GameFromRomate sends that saved token with the package names, so
 * activation must come first for the request to carry a token.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;

import com.selrarex.gamepie.Constants;
import com.selrarex.gamepie.Protocol;
import com.selrarex.gamepie.storage.file.UserMsgFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * RPC调用：protobuf消息，HTTP POST
 */
public class ProtocolUtil {

    /**
     * 激活：向服务器取token并保存
     *
     * @return token，取不到时为空串
     */
    public static String activeToken(Context context) {
        try {
            byte[] body = post(Constants.RPC_ACTIVATE_URL, Protocol.ActivateRequest.newBuilder().build().toByteArray());
            String token = Protocol.ActivateResponse.parseFrom(body).getToken();
            // Saved only after the reply parses, so a failed activation leaves the stored token as
            // it was.
            SharedPreferenceUtil.saveStringParam(context, UserMsgFile.FILENAME, UserMsgFile.TOKEN, token);
            return token;
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException, from connecting, a non-200 status or an unparsable body, ends
            // here as an empty token.
            return "";
        }
    }

    /**
     * 识别：把包名列表发给服务器
     *
     * @return 列表中是游戏的包名的下标
     */
    public static List<Integer> GameFromRomate(Context context, ArrayList<String> packageNames) throws IOException {
        Protocol.RecognizeRequest request = Protocol.RecognizeRequest.newBuilder()
                .setToken(SharedPreferenceUtil.getStringParam(context, UserMsgFile.FILENAME, UserMsgFile.TOKEN))
                .addAllPkgNames(packageNames).build();
        // The reply holds indices into packageNames, not names: for [a, b, c] with only c a game
        // it is [2].
        return Protocol.RecognizeResponse.parseFrom(post(Constants.RPC_GAME_URL, request.toByteArray()))
                .getGameIndicesList();
    }

    private static byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(Constants.TIMEOUT_4_CONN);
            conn.setReadTimeout(Constants.TIMEOUT_4_READ);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-protobuf");
            conn.getOutputStream().write(body);
            conn.getOutputStream().close();
            // Any status but 200 fails the call, with the URL and code in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(conn.getInputStream(), out);
            return out.toByteArray();
        } finally {
            // Runs on success and on every failure above.
            conn.disconnect();
        }
    }
}
