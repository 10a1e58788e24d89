package com.zennetia.android.sdk.vidus.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.input.VidusNode;

/**
 * Settings for one workflow run. It has no setters: values come only from Builder or from a
 * Parcel, so it can cross into the activity unchanged.
 */
@Keep
public class VidusConfig implements Parcelable {
  public static final Parcelable.Creator<VidusConfig> CREATOR =
      new Parcelable.Creator<VidusConfig>() {
        /** @param source An instance of the Parcel that is used to construct VidusConfig. */
        @Override
        public VidusConfig createFromParcel(Parcel source) {
          return new VidusConfig(source);
        }

        @Override
        public VidusConfig[] newArray(int size) {
          return new VidusConfig[size];
        }
      };

  /**
   * License key {@link Builder#setLicenseKey(String)}
   */
  private String licenseKey;
  /**
   * Encryption key {@link Builder#setEncryptionKey(String)}
   */
  private String enKey;
  /**
   * An Instance of the {@link VidusNode} which builds the workflow config {@link Builder#setVidusNode(VidusNode)}
   */
  private VidusNode vidusNode;


  /**
   * API credentials.
   * {@link Builder#setApiCredentials(VidusApiCredentials)}
   */
  private VidusApiCredentials vidusApiCredentials;
  /**
   * To show introduction / instruction screen before starting the workflow.
   * {@link Builder#setShowInstruction(boolean)}
   */
  private boolean showInstruction;
  /**
   * Whether to record the screen.
   * {@link Builder#screenRecord(boolean)}
   */
  private boolean screenRecord = false;
  /**
   * Enables a video preview option for the assessment
   * {@link Builder#showPreview(boolean)}
   */
  private boolean showPreview = false;

  /**
   * check data correct for the assessment
   * {@link Builder#setDataCheck(boolean)}
   */
  private boolean dataCheck = false;


  /**
   * template file
   * {@link Builder#setTemplateFile(String)}
   */
  private String template;

  /**
   * Set through Builder#setTemplateValues.
   */
  private String templateValues;

  /**
   * Template language {@link Builder#setTemplateLanguage(String)}
   */
  private String language;

  /**
   * Font String of the assessment.
   */
  private String fontString;

  public String getFontString() {
        return fontString;
    }

  public String getLanguage() {
        return language;
    }


  public String getTemplate() {
        return template;
    }

  public String getTemplateValues() {
        return templateValues;
    }

  /**
     * Construct the VidusConfig instance from the Parcel.
     *
     * @param source An instance of the Parcel constructed to pull data for VidusConfig.
     */
  public VidusConfig(Parcel source) {
    this.licenseKey = source.readString();
    this.enKey = source.readString();
    // Each nested Parcelable uses its own class's loader so the concrete type can be found. A null
    // written here reads back as null.
    this.vidusNode = source.readParcelable(VidusNode.class.getClassLoader());
    this.vidusApiCredentials = source.readParcelable(VidusApiCredentials.class.getClassLoader());
    // Each boolean is one byte, and any non-zero byte reads as true.
    this.showInstruction = source.readByte() != 0;
    this.screenRecord = source.readByte() != 0;
    this.showPreview = source.readByte() != 0;
    this.dataCheck = source.readByte() != 0;
    this.template = source.readString();
    this.templateValues = source.readString();
    this.language = source.readString();
    this.fontString = source.readString();
  }

  /**
   * Construct the VidusConfig instance from the builder.
   * @param builder Builds the instance of VidusConfig
   */
  public VidusConfig(Builder builder) {
    // Strings and flags are fixed at build time. vidusNode and vidusApiCredentials are shared
    // references, not copies.
    this.licenseKey = builder.licenseKey;
    this.enKey = builder.enKey;
    this.vidusNode = builder.vidusNode;
    this.vidusApiCredentials = builder.vidusApiCredentials;
    this.showInstruction = builder.showInstruction;
    this.screenRecord = builder.screenRecord;
    this.showPreview = builder.showPreview;
    this.dataCheck = builder.dataCheck;
    this.template = builder.template;
    this.templateValues = builder.templateValues;
    this.language = builder.language;
    this.fontString =  builder.fontString;
  }

  /**
   * @return an instance of VidusNode which builds the workflow config
   * {@link VidusConfig#vidusNode}
   */

@Keep
  public VidusNode getVidusNode() {
    return vidusNode;
  }

  /**
   * @see Parcelable
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * @see Parcelable
   */
  @Override
  public void writeToParcel(Parcel destParcel, int flags) {
      // Mirrors the Parcel constructor's order. Strings and nested Parcelables may be null.
      destParcel.writeString(this.licenseKey);
      destParcel.writeString(this.enKey);
      destParcel.writeParcelable(this.vidusNode, flags);
      destParcel.writeParcelable(this.vidusApiCredentials, flags);
      // Booleans are written as 1 or 0, matching the readByte() != 0 checks.
      destParcel.writeByte(this.showInstruction ? (byte) 1 : (byte) 0);
      destParcel.writeByte(this.screenRecord ? (byte) 1 : (byte) 0);
      destParcel.writeByte(this.showPreview ? (byte) 1 : (byte) 0);
      destParcel.writeByte(this.dataCheck ? (byte) 1 : (byte) 0);
      destParcel.writeString(this.template);
      destParcel.writeString(this.templateValues);
      destParcel.writeString(this.language);
      destParcel.writeString(this.fontString);

  }

  /**
   * @return boolean showInstruction {@link Builder#setShowInstruction(boolean)}
   */

@Keep
  public boolean isShowInstruction() {
    return showInstruction;
  }

  /**
   * @return boolean shouldScreenRecord {@link Builder#screenRecord(boolean)}
   */
@Keep
  public boolean shouldScreenRecord() {
    // shouldScreenRecord and isScreenRecord both return the same field.
    return screenRecord;
  }


  /**
   * @return boolean dataCheck {@link Builder#setDataCheck(boolean)}
   */
  @Keep
  public boolean isDataCheck() {
    return dataCheck;
  }

  /**
   * @return boolean showPreview {@link Builder#showPreview(boolean)}
   */
  @Keep
  public boolean isShowPreview() {
    return showPreview;
  }

  /**
   * @return boolean isScreenRecord {@link Builder#screenRecord(boolean)}
   */
@Keep
  public boolean isScreenRecord() {
    return screenRecord;
  }

  /**
   * @return {@link String} - licenseKey  {@link Builder#setLicenseKey(String)}
   */
@Keep
  public String getLicenseKey() {
    return licenseKey;
  }

  /**
   * @return   {@link String} encryption key   {@link Builder#setEncryptionKey(String)}
   */
@Keep
  public String getEnKey() {
    return enKey;
  }

  @Keep
  public String getEncryptionKey() {
    // Same value as getEnKey under a second public name.
    return enKey;
  }


  /**
   * @return API credentials
   * @see VidusConfig#vidusApiCredentials
   */
 @Keep
  public VidusApiCredentials getVidusApiCredentials() {
    return vidusApiCredentials;
  }




  /**
   * The Builder class implements and Builds configs into an instance of {@link VidusConfig}
   */
@Keep

  public static class Builder {
    /**
     * Every field defaults to null or false, and nothing here is required. Vidus.start only
     * rejects a null config.
     */
    private String licenseKey;
    private String enKey;
    private VidusNode vidusNode;
    private VidusApiCredentials vidusApiCredentials;
    private boolean showInstruction;
    private boolean screenRecord = false;
    private boolean showPreview = false;
    private boolean dataCheck = false;
    private String template;
    private String templateValues;

    private String language;

    private String fontString;


    @Keep
    public Builder() {}

    public Builder setTemplateValues(String templateValues) {
      this.templateValues = templateValues;
      return this;
    }

    public Builder setTemplateFile(String template) {
      this.template = template;
      return this;
    }

    public  Builder setFontString(String fontString){
      this.fontString = fontString;
      return this;
    }

    public Builder setTemplateLanguage(String language) {
      this.language = language;
      return this;
    }

    public Builder setLicenseKey(String licenseKey) {
      this.licenseKey = licenseKey;
      return this;
    }

    public Builder setEncryptionKey(String enKey) {
      this.enKey = enKey;
      return this;
    }

    public Builder setVidusNode(VidusNode vidusNode) {
      this.vidusNode = vidusNode;
      return this;
    }

    public Builder setApiCredentials(VidusApiCredentials vidusApiCredentials) {
      this.vidusApiCredentials = vidusApiCredentials;
      return this;
    }


    /**
     * Defaults to false when never called.
     */
    public Builder setShowInstruction(boolean showInstruction) {
      this.showInstruction = showInstruction;
      return this;
    }

    /**
     *
     * @param screenRecord - Boolean value to take screen record argument
     * @return this builder
     */
    public Builder screenRecord(boolean screenRecord) {
      this.screenRecord = screenRecord;
      return this;
    }

    /**
     *
     * @param showPreview - Boolean value to enable show Video Preview
     * @return this builder
     */
    public Builder showPreview(boolean showPreview) {
      this.showPreview = showPreview;
      return this;
    }

    public Builder setDataCheck(boolean dataCheck) {
      this.dataCheck = dataCheck;
      return this;
    }

    /**
     * No validation happens here. Each call returns a new instance, so one builder can produce
     * several configs.
     */
    public VidusConfig build() {
      return new VidusConfig(this);
    }
  }
}
