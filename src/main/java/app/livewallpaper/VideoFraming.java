/*
 * Immutable value of six floats describing how a video is framed: a left/top origin, a visible
 * width and height, and a foreground width and height. equals, hashCode and toString all work
 * field by field, so two framings with the same six numbers compare equal and hash alike.
 */
package app.livewallpaper;

public final class VideoFraming {

  // <init>
  public VideoFraming(float left, float top, float visibleWidth, float visibleHeight, float foregroundWidth, float foregroundHeight) {
    this.left = left;
    this.top = top;
    this.visibleWidth = visibleWidth;
    this.visibleHeight = visibleHeight;
    this.foregroundWidth = foregroundWidth;
    this.foregroundHeight = foregroundHeight;
  }

  // methods
  @Override
  public final boolean equals(Object o) {
    boolean result;
    if (this == o) {
      return true;
    }
    if (!(o instanceof VideoFraming)) {
      return false;
    }
    VideoFraming videoFraming = (VideoFraming) o;
    // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f. All six
    // fields must match, with foregroundHeight checked after the first five.
    if (Float.compare(this.left, videoFraming.left) == 0 && Float.compare(this.top, videoFraming.top) == 0 && Float.compare(this.visibleWidth, videoFraming.visibleWidth) == 0 && Float.compare(this.visibleHeight, videoFraming.visibleHeight) == 0 && Float.compare(this.foregroundWidth, videoFraming.foregroundWidth) == 0) {
      result = true;
    } else {
      result = false;
    }
    if (result && Float.compare(this.foregroundHeight, videoFraming.foregroundHeight) == 0) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The 31-multiplier fold
    // ((((left×31+top)×31+visibleWidth)×31+visibleHeight)×31+foregroundWidth)×31+foregroundHeight
    // agrees with equals, because Float.hashCode and Float.compare treat NaN and signed zero the
    // same way.
    return Float.hashCode(this.foregroundHeight) + (Float.hashCode(this.foregroundWidth) + (Float.hashCode(this.visibleHeight) + (Float.hashCode(this.visibleWidth) + (Float.hashCode(this.top) + Float.hashCode(this.left) * 31) * 31) * 31) * 31) * 31;
  }

  public final String toString() {
    float f1 = this.left;
    float f2 = this.top;
    float f3 = this.visibleWidth;
    float f4 = this.visibleHeight;
    float f5 = this.foregroundWidth;
    float f6 = this.foregroundHeight;
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("VideoFraming(left=");
    stringBuilder.append(f1);
    stringBuilder.append(", top=");
    stringBuilder.append(f2);
    stringBuilder.append(", visibleWidth=");
    stringBuilder.append(f3);
    stringBuilder.append(", visibleHeight=");
    stringBuilder.append(f4);
    stringBuilder.append(", foregroundWidth=");
    stringBuilder.append(f5);
    stringBuilder.append(", foregroundHeight=");
    stringBuilder.append(f6);
    stringBuilder.append(")");
    return stringBuilder.toString();
  }

  // fields
  public final float left;
  public final float top;
  public final float visibleWidth;
  public final float visibleHeight;
  public final float foregroundWidth;
  public final float foregroundHeight;

}
