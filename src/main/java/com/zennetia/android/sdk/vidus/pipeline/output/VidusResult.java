/*
 * Bundles a reference id, video and image paths, and node results keyed by integer id, and moves
 * them through Android Parcels. Callers look up a node by id and get it cast to the concrete
 * result type they ask for. writeToParcel and the Parcel constructor share one field order, which
 * differs from the order of the public constructor's parameters.
 */
package com.zennetia.android.sdk.vidus.pipeline.output;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.SparseArrayParcelable;

public class VidusResult implements Parcelable {
  @Keep
  public static final int RESULT_ERROR = 100;

  public static final Parcelable.Creator<VidusResult> CREATOR =
      new Parcelable.Creator<VidusResult>() {
        /** @param source An instance of the Parcel that is used to construct VidusResult. */
        @Override
        public VidusResult createFromParcel(Parcel source) {
          return new VidusResult(source);
        }

        @Override
        public VidusResult[] newArray(int size) {
          return new VidusResult[size];
        }
      };

  public String videoPath;
  public String referenceId;
  public String imagePath;
  public SparseArrayParcelable<BaseNodeResult> nodeResults;


  /**
   * Takes referenceId before videoPath, while the parcel stores videoPath before referenceId. Both
   * are Strings, so passing them in swapped positions is not caught.
   */
  public VidusResult(String referenceId, String videoPath, String imagePath,
      SparseArrayParcelable<BaseNodeResult> nodeResults) {
    this.referenceId = referenceId;
    this.videoPath = videoPath;
    this.imagePath = imagePath;
    this.nodeResults = nodeResults;
  }

  public VidusResult(Parcel source) {
    // readValue restores the array written by writeValue using SparseArrayParcelable's class
    // loader. The cast is unchecked, so the element type is not verified here.
    this.nodeResults = (SparseArrayParcelable<BaseNodeResult>) source.readValue(SparseArrayParcelable.class.getClassLoader());
    this.videoPath = source.readString();
    this.referenceId = source.readString();
    this.imagePath = source.readString();
  }

  /** @see Parcelable */
  @Override
  public final int describeContents() {
    return 0;
  }

  /** @see Parcelable */
  @Override
  public final void writeToParcel(Parcel destParcel, int flags) {
    destParcel.writeValue(this.nodeResults);
    destParcel.writeString(this.videoPath);
    destParcel.writeString(this.referenceId);
    destParcel.writeString(this.imagePath);
  }

  /**
   * @return the {@link SimpleRecorderNodeResult} stored under the given node id.
   */

  @Keep
  public SimpleRecorderNodeResult getSimpleRecorderNodeById(int id){
    // The cast throws ClassCastException when the entry under id is a different result type. The
    // typed getters below behave the same way, so the caller must know which node type each id
    // holds.
    return (SimpleRecorderNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public OSVChallengeTextNodeResult getOSVChallengeTextNodeById(int id){
    return (OSVChallengeTextNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public ChallengeCodeNodeResult getChallengeCodeNodeById(int id){
    return (ChallengeCodeNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public OSVRecorderNodeResult getOSVRecorderNodeById(int id){
    return (OSVRecorderNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public ChallengeTextNodeResult getChallengeTextNodeById(int id){
    return (ChallengeTextNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public DeclarationNodeResult getDeclarationNodeById(int id){
    return (DeclarationNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public PIVNodeResult getPIVNodeById(int id){
    return (PIVNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public PIVCNodeResult getPIVCNodeById(int id){
    return (PIVCNodeResult) this.nodeResults.get(id);
  }

  @Keep
  public BaseNodeResult getNodeById(int id){
    return this.nodeResults.get(id);
  }

  @Keep
  public SparseArrayParcelable getNodeResultArray(){
    // Returns the held array itself, raw-typed, so changes made through it are seen by this
    // result.
    return this.nodeResults;
  }

  @Keep
  public String getReferenceId() {
    return referenceId;
  }

  @Keep
  public String getVideoPath() {
    return videoPath;
  }

  @Keep
  public String getImagePath() {
    return imagePath;
  }

}
