/*
 * Static helpers for promotions and SMS templates that pass each call straight to the remote
 * service. Creating and removing promotions and listing template categories answer through a
 * retrofit Callback. Promotion pages and template items are returned directly. A single static
 * EditText slot is also held here for the whole process.
 */
package com.norlanix.wangpu.model;

import android.widget.EditText;

import java.util.List;

import retrofit.Callback;
import retrofit.mime.TypedFile;

public class Promotion extends InternalModel {

  public static void removePromotions(int id,Callback<RemoteService.OperationResult> operationResultCallback){
    getRemoteService().removePromotions(id,operationResultCallback);
  }
    public static List<RemoteService.PromotionInfo> getPromotions(int page){
       return  getRemoteService().getPromotions(page);
    }

  /**
   * The overloads differ only in how many image files they send, from zero to three, passed on in
   * order.
   */
  public static void create(String content,
                            Callback<RemoteService.OperationResult> operationResultCallback) {
    getRemoteService().createPromotion(content,operationResultCallback);
    }
  public static void create(String content,TypedFile images1,
                            Callback<RemoteService.OperationResult> operationResultCallback) {
    getRemoteService().createPromotion(content,images1,operationResultCallback);
  }
    public static void create(String content,TypedFile images1,TypedFile images2,
                              Callback<RemoteService.OperationResult> operationResultCallback) {
        getRemoteService().createPromotion(content,images1,images2,operationResultCallback);
    }
    public static void create(String content,TypedFile images1,TypedFile images2,TypedFile images3,
                              Callback<RemoteService.OperationResult> operationResultCallback) {
        getRemoteService().createPromotion(content,images1,images2,images3,operationResultCallback);
    }

    /**
     * One field serves the whole process. getEditText returns null until setEditText is first
     * called, and each later call replaces the previous view.
     */
    static EditText editText;

  public static void setEditText(EditText editText1){
    editText=editText1;
  }
  public static EditText getEditText(){
    return editText;
  }

   //获取所有的模板
  public static void getSMSTemplates(Callback<List<RemoteService.Category>> categoryCallback){
    // Categories are delivered to categoryCallback, not returned from this method.
    getRemoteService().getSMSTemplates(categoryCallback);


  }
  /**
   * Returns one page of items for the template category id directly, unlike getSMSTemplates,
   * which answers through a callback.
   */
  public static List<RemoteService.CategoryItems> getSMSTemplateItems(int id,int page){
    return  getRemoteService().getSMSTemplateItems(id,page);


  }

}
