package lotus.notes.internal;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

///////////////////////////////////////////////////////////////////////////////
// Package-only output stream that writes to an operating system file
// descriptor, such as 2 for this process's standard error.
///////////////////////////////////////////////////////////////////////////////
class AgentOutputStream extends OutputStream
{
  private OutputStream m_out;

 /**
  * The second argument is the caller's stream kind; every kind is written the same way.
  */
  AgentOutputStream(int fd, int kind)
    throws IOException
  {
    if (fd == 1)
      m_out = new FileOutputStream(FileDescriptor.out);
    else if (fd == 2)
      m_out = new FileOutputStream(FileDescriptor.err);
    else
      m_out = new FileOutputStream("/dev/fd/" + fd, true);
  }

  public void write(int b)
    throws IOException
  {
    m_out.write(b);
  }

  public void write(byte[] b, int off, int len)
    throws IOException
  {
    m_out.write(b, off, len);
  }

  public void flush()
    throws IOException
  {
    m_out.flush();
  }
}
