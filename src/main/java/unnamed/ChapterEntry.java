/*
 * Models an ID3 chapter frame with an id, start and end times in milliseconds, start and end
 * offsets, and its sub-frames. The constructor checks the time range, looks through the sub-frames
 * for the first non-empty TIT2 text frame, and then stores every field. Equality compares all
 * fields, but the hash leaves the sub-frames out.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class ChapterEntry extends Id3Frame implements MetadataEntry {
   public final int endTimeMs;
   public final long endOffset;
   public final int startTimeMs;
   public final long startOffset;
   public final Id3Frame[] subFrames;
   public final String chapterId;

   public ChapterEntry(String str, int i, int i2, long j, long j2, Id3Frame[] id3FrameArr) {
      super("CHAP");
      boolean z = false;
      // checkArgument rejects a start time greater than the end time.
      if (i <= i2) {
         z = true;
      }
      Checks.checkArgument(z);
      this.chapterId = str;
      this.startTimeMs = i;
      this.endTimeMs = i2;
      int length = id3FrameArr.length;
      String str2 = null;
      int i3 = 0;
      // Linear scan that stops at the first TextFrame whose id is TIT2 and whose values are
      // non-empty. For example, frames [TXXX, TIT2("Intro"), TIT2("Other")] give "Intro", and a
      // TIT2 with an empty value list is passed over.
      while (true) {
         if (i3 >= length) {
            break;
         }
         Id3Frame id3Frame = id3FrameArr[i3];
         if (id3Frame instanceof TextFrame) {
            TextFrame textFrame = (TextFrame) id3Frame;
            ValueList values = textFrame.values;
            if (textFrame.id.equals("TIT2") && !values.isEmpty()) {
               str2 = (String) values.get(0);
               break;
            }
         }
         i3++;
      }
      // the title is wrapped here but not kept
      if (str2 != null) {
         new LocalizedString(null, str2);
      }
      this.startOffset = j;
      this.endOffset = j2;
      // The caller's array reference is stored as given, so later writes to that array show
      // through subFrames.
      this.subFrames = id3FrameArr;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || ChapterEntry.class != obj.getClass()) {
         return false;
      }
      ChapterEntry chapterFrame = (ChapterEntry) obj;
      // Arrays.equals compares sub-frames element by element, so two entries holding distinct but
      // equal arrays still match.
      if (this.startTimeMs == chapterFrame.startTimeMs && this.endTimeMs == chapterFrame.endTimeMs && this.startOffset == chapterFrame.startOffset && this.endOffset == chapterFrame.endOffset && Objects.equals(this.chapterId, chapterFrame.chapterId) && Arrays.equals(this.subFrames, chapterFrame.subFrames)) {
         return true;
      }
      return false;
   }

   @Override
   public final int hashCode() {
      int i = this.startTimeMs;
      int i2 = this.endTimeMs;
      long j = this.startOffset;
      long j2 = this.endOffset;
      // Hashes the times and offsets (each long cut to its low 32 bits) plus chapterId. subFrames
      // is left out, which keeps equal objects hashing equal. A null chapterId throws
      // NullPointerException here.
      return this.chapterId.hashCode() + (((((((i + 527) * 31) + i2) * 31) + ((int) j)) * 31) + ((int) j2)) * 31;
   }
}
