/*
 * Wraps Google Play Games services for an Android game: sign-in setup, player lookup,
 * achievements, leaderboards and cloud saves stored as snapshots. configureGoogleSignInClient
 * builds the sign-in client from flags held in GPGBaseLib. onConnected then creates the
 * achievements, leaderboards and snapshots clients and loads the current player in the background;
 * only once that player arrives does isSignedIn become true. onDisconnected clears all of this
 * state, so each feature method first checks for a signed-in player or a non-null client, and
 * otherwise logs and returns. Results reach the caller only through the listener's callbacks,
 * which run when the Play services tasks complete.
 */
package com.briviria.gpglib;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GPGLib extends GPGBaseLib {

    /**
     * Set only when getCurrentPlayer succeeds in onConnected. It is null before that and after
     * onDisconnected, and isSignedIn reads nothing else once the activity exists.
     */
    protected Player mPlayer;
    /**
     * These clients are created for the connected account in onConnected and cleared in
     * onDisconnected. The submit and show methods treat a null client as not signed in.
     */
    protected SnapshotsClient _saveClient;
    protected AchievementsClient _achvClient;
    protected LeaderboardsClient _ldrbClient;
    @Override
    protected void configureGoogleSignInClient() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        builder.requestScopes(Games.SCOPE_GAMES_LITE);
        // The Drive app-folder scope is requested only when cloud save is on, because the
        // snapshots used by readData and writeData rely on it.
        if(mIsCloudSaveOn){
            builder.requestScopes(Drive.SCOPE_APPFOLDER);
        }
        // The ID and ID token are requested with the web client id. A server auth code is added
        // only while _isRequestServerAuthCode is set, and onConnected clears that flag after
        // reporting, so each request yields one code.
        if(mIsServerAuthCodeOn){
            builder.requestId();
            builder.requestIdToken(mServerAuthWebClientId);
            if(_isRequestServerAuthCode){
                builder.requestServerAuthCode(mServerAuthWebClientId, _isOfflineAccessType);
            }
        }
        _signInClient=GoogleSignIn.getClient(_activity, builder.build());
        // Resetting the player keeps isSignedIn false until onConnected has fetched a player for
        // the new client.
        mPlayer=null;
    }

    @Override
    public boolean isSignedIn() {
        // Returns false both when nothing is configured yet and when the player lookup has not
        // succeeded, even if the Google account itself is signed in.
        if(_activity==null){
            LogI("Please Configure First Before Sign In!");
            return false;
        }
        return  mPlayer != null;
    }


    @Override
    public void onConnected(final GoogleSignInAccount googleSignInAccount) {
        super.onConnected(googleSignInAccount);
        _achvClient = Games.getAchievementsClient(_activity, googleSignInAccount);
        _ldrbClient = Games.getLeaderboardsClient(_activity, googleSignInAccount);
        _saveClient = Games.getSnapshotsClient(_activity, googleSignInAccount);
        GamesClient gmClient=Games.getGamesClient(_activity, googleSignInAccount);
        // Play Games popups are attached to the activity's root view so they can be shown over the
        // game.
        gmClient.setViewForPopups(_activity.getWindow().getDecorView().getRootView());
        PlayersClient playerClient= Games.getPlayersClient(_activity, googleSignInAccount);
        // Sign-in counts as successful only once the player loads. On success the listener gets
        // the sign-in result, then the auth code result if one was requested, and then
        // achievements load. On failure both results are reported as failed and onDisconnected
        // clears the clients.
        playerClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    LogI("SignIn Success");
                    mPlayer=task.getResult();
                    if (getListener() != null) {
                        getListener().onSignInResult(true, "Connected");
                    }
                    if(_isRequestServerAuthCode){
                        _isRequestServerAuthCode=false;
                        // An empty string is sent when the account has no server auth code, so the
                        // listener never receives a null token on success.
                        String token="";
                        if(googleSignInAccount.getServerAuthCode()!=null){
                            token=googleSignInAccount.getServerAuthCode();
                        }
                        if (getListener() != null) {
                            getListener().onRequestAuthCodeResult(true, token);
                        }
                    }
                    // Works here because mPlayer was just set, which satisfies the isSignedIn
                    // check in getAchievements.
                    getAchievements();
                } else {
                    LogI("SignIn Fail");
                    if (getListener() != null) {
                        getListener().onSignInResult(false, "Get Player Fail!");
                    }
                    if(_isRequestServerAuthCode){
                        _isRequestServerAuthCode=false;
                        if (getListener() != null) {
                            getListener().onRequestAuthCodeResult(false, "Get Player Fail!");
                        }
                    }
                    onDisconnected();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        mPlayer=null;
        _achvClient = null;
        _ldrbClient=null;
        _saveClient=null;
        _signInClient=null;
        // Clearing the flag and the cache makes the next getAchievements reload from the server
        // for whichever account connects next.
        _isAchievementGet=false;
        if(mAchievementList!=null) mAchievementList.clear();
    }

    @Override
    public void getAchievements(){
        if(!isSignedIn()){
            LogI("SignIn Required!");
            return;
        }
        if(_achvClient==null){
            LogI("Achievement Client Required!");
            return;
        }
        // The result is each achievement's AchievementString joined with commas and no trailing
        // comma, so three achievements give "a,b,c".
        final StringBuilder strBuilder = new StringBuilder();
        // The first call loads from the server with forceReload true and fills mAchievementList.
        // Later calls build the string from that cache without a network call.
        if(!_isAchievementGet){
            _achvClient.load(true)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                        @Override
                        public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                            if(task.isSuccessful()){
                                // The flag is set before parsing, so later calls read the cache
                                // even if the loop below throws.
                                _isAchievementGet=true;
                                try{
                                    AchievementBuffer achvbuf=task.getResult().get();
                                    if(achvbuf!=null){
                                        for(int i=0;i<achvbuf.getCount();i++){
                                            GPGAchievement achieve=new GPGAchievement(achvbuf.get(i));
                                            mAchievementList.put(achvbuf.get(i).getAchievementId(),achieve);
                                            strBuilder.append(achieve.AchievementString(achvbuf.get(i).getAchievementId()));
                                            // A comma follows every entry but the last: with a
                                            // count of 3, commas follow indexes 0 and 1 only.
                                            if(i<(achvbuf.getCount()-1)) strBuilder.append(',');
                                        }
                                        // Released after the loop. The cache keeps the
                                        // GPGAchievement objects built from each entry rather than
                                        // the buffer.
                                        achvbuf.release();
                                    }
                                }catch (Exception e){
                                    Log.e(TAG,e.getMessage());
                                }
                                // After an exception, the listener still gets whatever was
                                // appended before the failure, which may be an empty string.
                                if(getListener()!=null){
                                    getListener().onGetAchievementResult(strBuilder.toString());
                                }
                            }else{
                                // A failed load only logs. The listener is not called, and the
                                // flag stays false, so the next call tries the server again.
                                Log.w(TAG,"Load Achievements Fail!");
                            }
                        }
                    });
        }else{
            // i counts the entries already written so the comma is skipped after the last one.
            // Entry order follows the map's keySet iteration.
            int i=0;
            for(String achvid:mAchievementList.keySet()){
                strBuilder.append(mAchievementList.get(achvid).AchievementString(achvid));
                i++;
                if(i<mAchievementList.size()) strBuilder.append(',');
            }
            if(getListener()!=null){
                getListener().onGetAchievementResult(strBuilder.toString());
            }
        }
    }

    @Override
    public String getPlayerId() {
        if(isSignedIn()){
            return mPlayer.getPlayerId();
        }else{
            LogI("SignIn Required!");
            return null;
        }
    }

    @Override
    public String getPlayerName() {
        if(isSignedIn()){
            return mPlayer.getDisplayName();
        }else{
            LogI("SignIn Required!");
            return null;
        }
    }


    @Override
    public void submitAchievement(final String achievement_id,final float percentage) {
        // Checks the client rather than isSignedIn, so submissions work between onConnected and
        // the player load finishing.
        if(_achvClient==null){
            LogI("SignIn required!");
            return;
        }
        // An id not in the cache, for example one submitted before achievements have loaded, gets
        // a default GPGAchievement that is then handled as a standard one.
        if(!mAchievementList.containsKey(achievement_id)){
            LogD("Achievement Not loaded, creating the new one and treat it as Standard Achievement: "+achievement_id);
            mAchievementList.put(achievement_id,new GPGAchievement());
        }
        GPGAchievement achv=mAchievementList.get(achievement_id);
        // The server is called only when setPercentage returns true. Standard achievements are
        // unlocked; all others send their CurrentStep through setSteps. The returned tasks are not
        // observed, so failures are not reported.
        if(achv.setPercentage(percentage)){
            if(achv.IsStandardType()){
                _achvClient.unlock(achievement_id);
            }else{
                _achvClient.setSteps(achievement_id,achv.CurrentStep());
            }
        }
    }

    @Override
    public void submitScore(String leaderboardID, long score) {
        if(_ldrbClient==null){
            LogI("SignIn required!");
            return;
        }
        // No listener is attached, so the caller is never told whether the score was accepted.
        _ldrbClient.submitScore(leaderboardID,score);
    }

    @Override
    public void showAchievement() {
        if(_achvClient==null){
            LogI("SignIn required!");
            return;
        }
        _achvClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // All three show methods launch with the same request code 5001, so their
                        // activity results can't be told apart by code.
                        _activity.startActivityForResult(intent, 5001);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are shown to the player as a short toast and are not passed to
                        // the listener.
                        Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public void showLeaderboard() {
        if(_ldrbClient==null){
            LogI("SignIn required!");
            return;
        }
        _ldrbClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _activity.startActivityForResult(intent, 5001);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void showLeaderboard(String leaderboardID) {
        if(_ldrbClient==null){
            LogI("SignIn required!");
            return;
        }
        _ldrbClient.getLeaderboardIntent(leaderboardID)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _activity.startActivityForResult(intent, 5001);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(_activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void readData(final String saveFileName) {

        // Both guards report through the listener with fixed reason strings, "SignInRequired" and
        // "CloudSaveDisabled", so the caller can tell the cases apart.
        if(!isSignedIn()){
            LogI("SignIn required!");
            if (getListener() != null) {
                getListener().onReadDataResult(false, "SignInRequired");
            }
            return;
        }
        if(!mIsCloudSaveOn){
            LogI("Cloud Save is disabled!");
            if (getListener() != null) {
                getListener().onReadDataResult(false, "CloudSaveDisabled");
            }
            return;
        }

        // Opening with createIfNotFound set to true means a missing save file is created rather
        // than reported as an error. Conflicting versions are resolved by keeping the most
        // recently modified one.
        _saveClient
                .open(saveFileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if(task.isSuccessful()) {
                            try{
                                Snapshot snapshot= task.getResult().getData();
                                // The bytes are decoded with the platform default charset, which
                                // matches data.getBytes() in writeData. An IOException from
                                // readFully lands in the catch below.
                                String dataStr=new String(snapshot.getSnapshotContents().readFully());
                                // The snapshot is only read, so it is closed with discardAndClose,
                                // which releases it without writing anything.
                                _saveClient.discardAndClose(snapshot);
                                if (getListener() != null) {
                                    getListener().onReadDataResult(true, dataStr);
                                }
                            }catch(Exception e){
                                LogD("readData Fail :" + e.getLocalizedMessage());
                                if (getListener() != null) {
                                    getListener().onReadDataResult(false, "readData Fail: " + e.getLocalizedMessage());
                                }
                            }
                        }else{
                            // The open task itself failed, and its exception message is passed to
                            // the listener as the reason.
                            LogD("File Failed Opened for :"+task.getException().getLocalizedMessage());
                            if (getListener() != null) {
                                getListener().onReadDataResult(false, task.getException().getLocalizedMessage());
                            }
                        }
                    }
                });
    }

    @Override
    public void writeData(final String saveFileName, final String data) {
        if(!isSignedIn()){
            LogI("SignIn required!");
            if (getListener() != null) {
                getListener().onWriteDataResult(false, "SignInRequired");
            }
            return;
        }
        if(!mIsCloudSaveOn){
            LogI("Cloud Save is disabled!");
            if (getListener() != null) {
                getListener().onWriteDataResult(false, "CloudSaveDisabled");
            }
            return;
        }

        _saveClient
                .open(saveFileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(final Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if(task.isSuccessful()) {
                            // Declared outside the try so the snapshot stays usable after a
                            // successful getData. A failing getData reports and returns before any
                            // write.
                            Snapshot snapshot;
                            try{
                                snapshot= task.getResult().getData();
                            }catch(Exception e){
                                LogD("writeData openFile Fail :" + e.getLocalizedMessage());
                                if (getListener() != null) {
                                    getListener().onWriteDataResult(false, "openFile Fail: " + e.getLocalizedMessage());
                                }
                                return;
                            }
                            // writeBytes fills the snapshot with the whole string, encoded with
                            // the platform default charset that readData also decodes with.
                            snapshot.getSnapshotContents().writeBytes(data.getBytes());
                            // Only an empty description is set, so the commit changes the contents
                            // and no other metadata.
                            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                    .setDescription("")
                                    .build();
                            _saveClient
                                    .commitAndClose(snapshot, metadataChange)
                                    .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                        @Override
                                        public void onComplete(Task<SnapshotMetadata> task) {
                                            // Without a listener the commit result is dropped,
                                            // since there is nowhere to report it.
                                            if(getListener()==null) return;
                                            if(!task.isSuccessful()){
                                                getListener().onWriteDataResult(false, task.getException().getLocalizedMessage());
                                            }else{
                                                // The success message carries the file name, for
                                                // example "slot1 save success!" for saveFileName
                                                // "slot1".
                                                getListener().onWriteDataResult(true, saveFileName+" save success!");
                                            }
                                        }
                                    });
                        } else {
                            LogD("writeData openFile Fail :"+task.getException().getLocalizedMessage());
                            if(getListener()!=null){
                                getListener().onWriteDataResult(false, task.getException().getLocalizedMessage());
                            }
                        }
                    }
                });
    }

}
