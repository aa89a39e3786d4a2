package com.norvavo.auto.integrations.helpers.email;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import lombok.Getter;

/**
 * Lombok generates only the filename getter here, because the hand-written getContent takes the
 * place of the content getter.
 */
@Getter
public class Attachment {

  private final String filename;
  private final byte[] content;

  Attachment(final String filename, final byte[] content) {
    this.filename = filename;
    // Copying keeps later changes to the caller's array from altering this attachment; getContent
    // copies again for the same reason.
    this.content = content.clone();
  }

  /** @return a copy of the attachment file contents */
  public byte[] getContent() {
    return content.clone();
  }

  /** Writes the attachment file contents to the specified destination. */
  public void writeToFile(final String destination) {
    try {
      Files.write(content, new File(destination));
    } catch (IOException e) {
      throw new RuntimeException(
          String.format(
              "Unable to write attachment [%s] to destination [%s].", filename, destination),
          e);
    }
  }
}
