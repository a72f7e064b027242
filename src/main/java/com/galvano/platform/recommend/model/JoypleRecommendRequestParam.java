/*
 * Holds the scopes and similar-item id for a recommendation request. It is built either from a
 * scope list or from a JSON object with scope and similar_item_id keys. Both constructors drop
 * duplicate scopes through a HashSet, so the caller's scope order is not kept. getScope joins the
 * scopes into one string, and checkValue reports the first required value that is missing.
 */
package com.galvano.platform.recommend.model;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoypleRecommendRequestParam {

    private String mSimilarItemId;
    private List<String> mScopeList;

    public JoypleRecommendRequestParam(List<String> scopeList){
        // A null list throws NullPointerException here. mSimilarItemId stays null until
        // setSimilarItemId is called.
        Set<String> set = new HashSet<>(scopeList);
        mScopeList = new ArrayList<>(set);
    }

    public JoypleRecommendRequestParam(JSONObject json) {
        mSimilarItemId = json.optString("similar_item_id");
        mScopeList = new ArrayList<>();
        // A missing or non-array scope key leaves the list empty, which checkValue later rejects
        // with -527.
        JSONArray scopeArray = json.optJSONArray("scope");

        if (scopeArray != null) {
            for (int i = 0; i < scopeArray.length(); ++i) {
                mScopeList.add(scopeArray.optString(i));
            }
        }

        Set<String> set = new HashSet<>(mScopeList);
        mScopeList = new ArrayList<>(set);
    }

    public void setSimilarItemId(String similarItemId) {
        this.mSimilarItemId = similarItemId;
    }
    public String getSimilarItemId(){
        return mSimilarItemId;
    }

    // Joins the scopes with commas
    public String getScope() {
        // Each scope is followed by a comma and the last comma is then cut. For a list holding a
        // then b, the result is "a,b".
        if(mScopeList.size() == 0){
            return "";
        }

        StringBuilder scopeStringBuilder = new StringBuilder();

        for(String scope : mScopeList){
            scopeStringBuilder.append(scope);
            scopeStringBuilder.append(",");
        }

        String scopeString = scopeStringBuilder.toString();
        scopeString = scopeString.substring(0, scopeString.length() - 1);
        return scopeString;
    }

    /**
     * Checks run in a fixed order and the first failure is returned. No scopes gives -527. An item
     * scope without a similar item id gives -525. No current character, or an empty character id,
     * gives -526.
     */
    public JoypleResult<Void> checkValue() {
        if(mScopeList.size() == 0){
            return JoypleResult.GetFailResult(-527, "Scope is Empty!!");
        }

        if(mScopeList.contains("item") && (mSimilarItemId == null || mSimilarItemId.isEmpty())){
            return JoypleResult.GetFailResult(-525, "similarItemId is Empty!!");
        }

        JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

        if(character == null || character.getCharacterId().isEmpty()){
            return JoypleResult.GetFailResult(-526, "Game Character info is Empty!!!");
        }

        return JoypleResult.GetSuccessResult();
    }
}
