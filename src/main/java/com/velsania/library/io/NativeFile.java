/*
 * A File subclass that backs filesystem operations with native methods from a library loaded at
 * class initialization, and that copies or moves content checked by MD5. getMD5 hashes the file
 * into mMD5; when the file cannot be opened in place, it renames it to an "in_tmp_" name beside
 * it, reads that, then tries to rename it back. copyTo and renameTo call getMD5 first, stream
 * bytes to the destination (through "out_tmp_" names when needed), restore names, and compare the
 * destination's digest with the source's. createNewFile, delete and mkdir try the Java
 * implementation before their native overloads.
 */
package com.velsania.library.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;

public class NativeFile extends File {

	private static final long serialVersionUID = 1L;

	static {
		// A load failure is swallowed, so the class keeps plain File behaviour; native calls then
		// throw UnsatisfiedLinkError, which the overrides below catch.
		try {
			System.loadLibrary("native_file");
		} catch (Exception | UnsatisfiedLinkError e) {}
	}

    /**
     * Uppercase hex MD5 from the last getMD5 call on this object, or null if that hash failed;
     * copyTo and renameTo hash the destination through a separate object so this field keeps the
     * source digest.
     */
    private String mMD5 = null;
    
	public NativeFile(File dir, String name) {
		super(dir, name);
	}

	public NativeFile(String path) {
		super(path);
	}

	public NativeFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public NativeFile(URI uri) {
		super(uri);
	}

	/**
	 * If mMD5 is null, the NullPointerException from equals is swallowed and the result is false.
	 */
	private boolean checkMD5(String md5) {
		boolean allgood = false;
		try {
			allgood = mMD5.equals(md5);
		} catch (Exception ex) {}
		return allgood;
	}

	/**
	 * A null argument throws NullPointerException, which the cleanup in copyTo and renameTo
	 * catches when no temporary file was used.
	 */
	public static NativeFile fromFile(File nativefile) {
		return new NativeFile(nativefile.getAbsolutePath());
	}

	/**
	 * Returns the hex digest String on success, null on failure, or a NativeFile for the temporary
	 * name when the file was moved aside and could not be moved back; callers tell these apart
	 * with instanceof.
	 */
	private Object getMD5() {
		String fileMD5 = null;
		Object indicator = null;
		InputStream in = null;
		File tmpfile = null;
		try {
			String ext = null;
			// The extension is everything after the last dot, e.g. "a.tar.gz" gives "gz", so the
			// temporary name keeps the same extension.
			if (getName().lastIndexOf('.') >= 0) {
				ext = getName().substring(getName().lastIndexOf('.') + 1);
			}
			try {
				in = new FileInputStream(getAbsoluteFile());
			} catch (FileNotFoundException ex) {
				// Move the file to a temporary name and read it from there
				if (ext != null) {
					int count = 0;
					// The first candidate is "in_tmp_" plus the current millisecond time; while
					// that name exists, the loop adds an increasing count to a fresh time reading.
					tmpfile = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis() + "." + ext);
					while (tmpfile.exists()) tmpfile = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count) + "." + ext);
				} else {
					int count = 0;
					tmpfile = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis());
					while (tmpfile.exists()) tmpfile = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count));
				}
				// The super call is needed because the overriding renameTo itself calls getMD5 and
				// would recurse.
				super.renameTo(tmpfile);
				in = new FileInputStream(tmpfile.getAbsoluteFile());
				 
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int n = 0;
			while (true) {
				n = in.read(buffer, 0, buffer.length);
				if (n < 0) break;
				md.update(buffer, 0, n);
			}
			byte[] bytes = md.digest();
			fileMD5 = "";
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits so substring(1) yields a zero-padded pair,
				// e.g. byte 0x0a gives "10a", then "0A"; the 16 digest bytes give 32 characters.
				fileMD5 += Integer.toString(( bytes[i] & 0xff ) + 0x100, 16).substring(1).toUpperCase();
			}
			indicator = fileMD5;
		} catch (Exception ex) {
		} finally {
			try {
				// in is null when both opens failed; the NullPointerException is swallowed here.
				in.close();
			} catch (Exception ex) {
			}
		}
		// Set even on failure, so a failed hash clears any earlier digest.
		mMD5 = fileMD5;
		// If the temporary file cannot be moved back, hand it to the caller
		if (tmpfile != null && !tmpfile.renameTo(getAbsoluteFile())) {
			// The digest stays in mMD5, but the caller receives the temporary file so it can read
			// from it and restore it.
			indicator = fromFile(tmpfile);
		}
		return indicator;
	}

	public native boolean copy(String src, String dest);

	/**
	 * Copies this file to dst and returns true only when the names were restored and dst's MD5
	 * equals the source's; otherwise dst and leftovers are deleted. Returns false without touching
	 * dst if the source cannot be hashed.
	 */
	public boolean copyTo(File dst) {
		boolean allgood = false;
		Object indicator = this.getMD5();
		InputStream in = null;
		OutputStream out = null;
		// If getMD5 left the source under a temporary name, reading continues from there.
		File tmpin = (indicator instanceof NativeFile) ? ((NativeFile)indicator).getAbsoluteFile() : null;
		File tmpout = null;
		// Without a source digest the copy cannot be verified, so it is skipped.
		if (mMD5 != null) {
			try {
				if (mMD5 != null) {
					// Goes through the overriding createNewFile so the native fallback can create
					// dst; any exception jumps to the finally block.
					fromFile(dst).createNewFile();
					String ext = null;
					if (getName().lastIndexOf('.') >= 0) {
						ext = getName().substring(getName().lastIndexOf('.') + 1);
					}
					try {
						in = new FileInputStream((tmpin == null) ? getAbsoluteFile() : tmpin.getAbsoluteFile());
					} catch (FileNotFoundException ex) {
						// Move the source to a temporary name and read it from there
						int count = 0;
						if (ext != null) {
							tmpin = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis() + "." + ext);
							while (tmpin.exists()) tmpin = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count) + "." + ext);
						} else {
							tmpin = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis());
							while (tmpin.exists()) tmpin = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count));
						}
						super.renameTo(tmpin);
						in = new FileInputStream(tmpin.getAbsoluteFile());
					}
					try {
						out = new FileOutputStream(dst.getAbsoluteFile());
					} catch (FileNotFoundException ex) {
						int count = 0;
						if (ext != null) {
							// Move the destination to a temporary name and write there
							tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + System.currentTimeMillis() + "." + ext);
							while (tmpout.exists()) tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + (System.currentTimeMillis()+ ++count) + "." + ext);
						} else {
							// Move the destination to a temporary name and write there
							tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + System.currentTimeMillis());
							while (tmpout.exists()) tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + (System.currentTimeMillis()+ ++count));
						}
						// If the destination stream cannot be opened, dst is moved aside and
						// written under the "out_tmp_" name.
						dst.renameTo(tmpout);
						out = new FileOutputStream(tmpout.getAbsoluteFile());
					}
					byte[] buffer = new byte[4096];
					int n = 0;
					while (true) {
						n = in.read(buffer, 0, buffer.length);
						if (n < 0) break;
						out.write(buffer, 0, n);
					}
					in.close();
					out.flush();
					out.close();
				}
			} catch (Exception ex) {
			} finally {
				try {
					in.close();
				} catch (Exception ex) {
				}
				try {
					out.close();
				} catch (Exception ex) {
				}
				// Restore temporary names, then verify the destination by its MD5
				boolean renamed = true;
				try {
					// tmpin is a plain File, so this restores the source name with File.renameTo.
					if (tmpin != null && !tmpin.renameTo(this)) renamed = false;
				} catch (Exception ex) {
					renamed = false;
				}
				try {
					if (tmpout != null && !tmpout.renameTo(dst)) renamed = false;
				} catch (Exception ex) {
					renamed = false;
				}
				allgood = false;
				try {
					// Hashes dst through a fresh NativeFile, leaving this object's mMD5 as the
					// source digest to compare.
					indicator = fromFile(dst).getMD5();
					if (renamed) {
						// If dst could only be hashed under a temporary name, it counts only when
						// that copy matches and can be renamed back to dst.
						if (indicator instanceof NativeFile) {
							if (((NativeFile)indicator).checkMD5(mMD5) &&
									((NativeFile)indicator).getAbsoluteFile().renameTo(dst)) allgood = true; else allgood = false;
						} else {
							// A null indicator (failed hash) throws here and is caught, leaving
							// allgood false.
							if (((String)indicator).equals(mMD5)) allgood = true; else allgood = false;
						}
					} else allgood = false;
				} catch (Exception ex) {}
				if (!allgood) {
					try {
						// tmpout is null when no destination rename happened; fromFile then throws
						// NullPointerException, which is caught.
						fromFile(tmpout).delete();
					} catch (NullPointerException ex) {}
					try {
						((NativeFile)indicator).delete();
					} catch (Exception ex) {
					} finally {
						// The cast above fails when indicator is a String, but dst is deleted in
						// every failure case.
						fromFile(dst).delete();
					}
				}
			}
		}
		return allgood;
	}

	public native boolean unimplementedcopy();

	/**
	 * The native overload runs only when File.createNewFile returned false or threw; the original
	 * IOException is rethrown only if neither succeeded, and native errors, including a missing
	 * library, are ignored.
	 */
	@Override
	public boolean createNewFile() throws IOException {
		boolean allgood = false;
		IOException ex = null;
		try {
			allgood = super.createNewFile();
		} catch (IOException ioex) {
			ex = ioex;
		}
		try {
			allgood = allgood || createNewFile(this.getAbsolutePath());
		} catch (Exception | UnsatisfiedLinkError ioex) {}
		if (!allgood && ex != null) throw ex;
		return allgood;
	}

	public native boolean createNewFile(String path);

	public native boolean unimplementedcreateNewFile();

	@Override
	public boolean delete() {
		boolean allgood = false;
		try {
			allgood = super.delete();
			// Short-circuit means the native delete runs only when File.delete returned false.
			allgood = allgood || delete(this.getAbsolutePath());
		} catch (Exception | UnsatisfiedLinkError ioex) {}
		return allgood;
	}

	public native boolean delete(String path);

	public native boolean unimplementeddelete();

	@Override
	public boolean mkdir() {
		boolean allgood = false;
		try {
			allgood = super.mkdir();
			// As with delete, the native mkdir runs only after File.mkdir returned false.
			allgood = allgood || mkdir(this.getAbsolutePath());
		} catch (Exception | UnsatisfiedLinkError ioex) {}
		return allgood;
	}

	public native boolean mkdir(String path);

	public native boolean unimplementedmkdir();

	@Override
	public boolean mkdirs() {
		// On failure, missing ancestors are created one level per pass: each pass finds the
		// topmost path whose parent exists and creates it with mkdir, then native mkdir. For a/b/c
		// with only a present, the passes create b, then c. If this already exists, the result is
		// false.
		boolean allgood = super.mkdirs();
		try {
			if (!allgood) {
				File fileptr = this;
				allgood = !this.exists();
				while (allgood) {
					if (this.exists()) break;
					// Create the topmost missing directory first
					fileptr = this;
					while (fileptr.getParent() != null && 
							!fileptr.getParentFile().exists()) fileptr = fileptr.getParentFile();
					// Any failed level ends the loop with false.
					allgood = allgood && (fileptr.mkdir() || mkdir(fileptr.getAbsolutePath()));
				}
			}
		} catch (Exception | UnsatisfiedLinkError ioex) {
			allgood = false;
		}
		return allgood;
	}

	public native boolean rename(String from, String to);

	public native boolean unimplementedrename();

	@Override
	public boolean renameTo(File dst) {
		boolean allgood = super.renameTo(dst);
		Object indicator = this.getMD5();
		InputStream in = null;
		OutputStream out = null;
		File tmpin = (indicator instanceof NativeFile) ? ((NativeFile)indicator).getAbsoluteFile() : null;
		File tmpout = null;
		if (mMD5 != null) {
			// The copy fallback repeats copyTo's steps and checks.
			if (!allgood) {
				// Fall back to copying the content
				try {
					if (mMD5 != null) {
						fromFile(dst).createNewFile();
						String ext = null;
						if (getName().lastIndexOf('.') >= 0) {
							ext = getName().substring(getName().lastIndexOf('.') + 1);
						}
						try {
							in = new FileInputStream((tmpin == null) ? getAbsoluteFile() : tmpin.getAbsoluteFile());
						} catch (FileNotFoundException ex) {
							// Move the source to a temporary name and read it from there
							int count = 0;
							if (ext != null) {
								tmpin = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis() + "." + ext);
								while (tmpin.exists()) tmpin = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count) + "." + ext);
							} else {
								tmpin = new File(getParent() + File.separator + "in_tmp_" + System.currentTimeMillis());
								while (tmpin.exists()) tmpin = new File(getParent() + File.separator + "in_tmp_" + (System.currentTimeMillis()+ ++count));
							}
							super.renameTo(tmpin);
							in = new FileInputStream(tmpin.getAbsoluteFile());
						}
						try {
							out = new FileOutputStream(dst.getAbsoluteFile());
						} catch (FileNotFoundException ex) {
							int count = 0;
							if (ext != null) {
								// Move the destination to a temporary name and write there
								tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + System.currentTimeMillis() + "." + ext);
								while (tmpout.exists()) tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + (System.currentTimeMillis()+ ++count) + "." + ext);
							} else {
								// Move the destination to a temporary name and write there
								tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + System.currentTimeMillis());
								while (tmpout.exists()) tmpout = new File(dst.getParent() + File.separator + "out_tmp_" + (System.currentTimeMillis()+ ++count));
							}
							dst.renameTo(tmpout);
							out = new FileOutputStream(tmpout.getAbsoluteFile());
						}
						byte[] buffer = new byte[4096];
						int n = 0;
						while (true) {
							n = in.read(buffer, 0, buffer.length);
							if (n < 0) break;
							out.write(buffer, 0, n);
						}
						in.close();
						out.flush();
						out.close();
					}
				} catch (Exception ex) {
				} finally {
					try {
						in.close();
					} catch (Exception ex) {
					}
					try {
						out.close();
					} catch (Exception ex) {
					}
					// Restore temporary names, then verify the destination by its MD5
					boolean renamed = true;
					try {
						if (tmpin != null && !tmpin.renameTo(this)) renamed = false;
					} catch (Exception ex) {
						renamed = false;
					}
					try {
						if (tmpout != null && !tmpout.renameTo(dst)) renamed = false;
					} catch (Exception ex) {
						renamed = false;
					}
					allgood = false;
					try {
						indicator = fromFile(dst).getMD5();
						if (renamed) {
							if (indicator instanceof NativeFile) {
								if (((NativeFile)indicator).checkMD5(mMD5) &&
										((NativeFile)indicator).getAbsoluteFile().renameTo(dst)) allgood = true; else allgood = false;
							} else {
								if (((String)indicator).equals(mMD5)) allgood = true; else allgood = false;
							}
						} else allgood = false;
					} catch (Exception ex) {}
					if (!allgood) {
						try {
							fromFile(tmpout).delete();
						} catch (NullPointerException ex) {}
						try {
							((NativeFile)indicator).delete();
						} catch (Exception ex) {
						} finally {
							fromFile(dst).delete();
						}
					}
				}
			}
			// Reached when the plain rename and the copy both failed.
			if (!allgood) {
				// Last resort: native rename, verified by MD5
				boolean renamed = false;
				boolean moved = false;
				try {
					// Uses the temporary name when getMD5 moved the source away and this path no
					// longer exists; moved records whether the native call reported success.
					renamed = (moved = rename(exists() ? this.getAbsolutePath() : tmpin.getAbsolutePath(), dst.getAbsolutePath())) &&
							fromFile(dst).getMD5().equals(mMD5);
				} catch (Exception | UnsatisfiedLinkError ex) {
				} finally {
					allgood = false;
					try {
						indicator = fromFile(dst).getMD5();
						if (renamed) {
							if (indicator instanceof NativeFile) {
								if (((NativeFile)indicator).checkMD5(mMD5) &&
										((NativeFile)indicator).getAbsoluteFile().renameTo(dst)) allgood = true; else allgood = false;
							} else {
								if (((String)indicator).equals(mMD5)) allgood = true; else allgood = false;
							}
						} else allgood = false;
					} catch (Exception ex) {}
					// If the native rename reported success, dst may hold the only copy, so it is
					// not deleted.
					if (!allgood && !moved) {
						try {
							((NativeFile)indicator).delete();
						} catch (Exception ex) {
						} finally {
							fromFile(dst).delete();
						}
					}
				}
			}
			// tmpin is null when no temporary name was used; the NullPointerException from
			// fromFile is caught.
			if (allgood) {
				try {
					fromFile(tmpin).delete();
				} catch (Exception ex) {}
				// This calls the overriding delete, so the native delete is tried if File.delete
				// fails.
				this.delete();
			}
		}
		return allgood;
	}
}
