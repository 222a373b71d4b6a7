/*
 * Decodes a Thrift struct reply whose fields land in payload, spec or detail, with the id-to-field
 * mapping fixed by the layout chosen at construction. read() loops until the stop type, reading
 * struct fields through each class's own read and skipping unknown ids or mismatched types. Layout
 * 0 expects a list of ListItem at id 0, a ParameterException at id 1 and a NoteSpec at id 2;
 * layout 1 expects a NoteList at id 0, a NoteSpec at id 1 and an IdentifierException at id 2.
 */
package app.notestore.client;

import app.note.NoteList;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ResultUnion {
  // Selects the field layout that read() expects: 0 or 1.
  public int variant;
  /**
   * A List of ListItem under layout 0 but a NoteList under layout 1; it stays null when field 0
   * never arrives.
   */
  Object payload;

  NoteSpec spec;

  Object detail;

  /**
   * Width 1 gives layout 1; every other width gives layout 0.
   */
  public ResultUnion(com.evernote.thrift.TServiceClient context, int width) {
    if (width == 1) {
      variant = 1;
    } else
      variant = 0;
  }

  public void read(TProtocol reader)
      throws TException
  {
    switch (variant) {
      case 0:
        {
          TProtocol ref = reader;
          Objects.requireNonNull(ref);

          while (true) {
            TField field = ref.readFieldBegin();
            byte type = field.type;
            if (type == (byte) 0) break;
            short id = field.id;
            if (id != 0) {
              if (id != 1) {
                if (id != 2) {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
                else /*2*/ {
                  if (type == (byte) 12) {
                    spec = new NoteSpec();
                    spec.read(ref);
                  }
                  else {
                    TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                  }
                }
              }
              else /*1*/ {
                if (type == (byte) 12) {
                  detail = new ParameterException();
                  ((ParameterException)detail).read(ref);
                }
                else {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
              }
            }
            else /*0*/ {
              // Type 15 marks a list; any other type under id 0 is skipped, leaving payload null.
              if (type == (byte) 15) {
                TList list = ref.readListBegin();
                // The header's size presizes the list and bounds the loop, so a size of 0 yields
                // an empty list rather than null.
                payload = new ArrayList<ListItem>(list.size);
                {
                  // Elements are read back to back in order; a size of 3 means three ListItem
                  // reads appended at indices 0, 1 and 2.
                  for (int counter = 0; counter < list.size; counter++) {
                    ListItem item = new ListItem();
                    item.read(ref);
                    ((List<ListItem>)payload).add(item);
                  }
                }
              }
              else {
                TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
              }
            }
          }
        }
        break;
      default:
        {
          TProtocol ref = reader;
          Objects.requireNonNull(ref);
          while (true) {
            TField field = ref.readFieldBegin();
            byte type = field.type;
            if (type == (byte) 0) break;
            short id = field.id;
            if (id != 0) {
              if (id != 1) {
                if (id != 2) {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
                else /*2*/ {
                  if (type == (byte) 12) {
                    detail = new IdentifierException();
                    ((IdentifierException)detail).read(ref);
                  }
                  else {
                    TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                  }
                }
              }
              else /*1*/ {
                // Unlike layout 0, the NoteSpec here comes at id 1, and id 2 carries the
                // IdentifierException instead.
                if (type == (byte) 12) {
                  spec = new NoteSpec();
                  spec.read(ref);
                }
                else {
                  TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
                }
              }
            }
            else /*0*/ {
              if (type == (byte) 12) {
                payload = new NoteList();
                ((NoteList)payload).read(ref);
              }
              else {
                TProtocolUtil.skip(ref, type, Integer.MAX_VALUE);
              }
            }
          }
        }
    }
  }
}
