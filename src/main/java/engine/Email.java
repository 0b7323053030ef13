/*
 * Models one mail message as plain fields (sender, recipients, subject, date, text, attachment
 * path lists, seen/opened flags) and converts between those fields and a javax.mail Message.
 * Incoming mail is read by buildEmail, either from a live Message or from a stored .eml through
 * loadEml. It is written back with storeToEml, or as readable text with storeToTxt. For sending,
 * adjuntosATmpDir produces encrypted att00.dat, att01.dat... copies that buildMimeMessage
 * attaches; on receipt, openEmail decrypts them, reads att00.dat back into strCrpText and restores
 * the real names in the tray directory. Identity, equality and ordering all rest on the date.
 */
package engine;

import cripter.FileCripter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email implements Comparable<Email>, Serializable {

	private static final long serialVersionUID = 1L;
		
	static final public String EXTENSIONEML= ".eml";
	static final public String EXTENSIONTXT= ".txt";
	static final public String EXTENSIONDAT= ".dat";
	
	/**
	 * These markers wrap each real attachment name appended to strCrpText by adjuntosATmpDir, and
	 * extraerNombreRealesAdjuntos parses them back out. Both are four characters;
	 * extraerNombreRealesAdjuntos skips past a close marker using the open marker's length, so the
	 * two lengths must stay equal.
	 */
	static final public String ATTACHBRACE_OPEN= "<%%<";
	static final public String ATTACHBRACE_CLOSE= ">%%>";

	/**
	 * Null until buildEmail, buildMimeMessage or setEmail(Email) supplies one; storeToEml throws
	 * while it is null.
	 */
	private Message m_message;
	
	private Date date;
	private boolean bSeen, bOpened;
	private String strSenderAdd, strSubject, strPlainText, strCrpText;
	/**
	 * attachedPathsList holds received or user-chosen attachment paths; attachedToSendPathsList
	 * holds only the temporary .dat copies that buildMimeMessage attaches.
	 */
	private List<String> recipientsList, attachedPathsList, attachedToSendPathsList;
	/**
	 * Empty means not stored yet; deleteEmail, loadEml and storeToEml then derive the .eml path
	 * from tray, date and subject.
	 */
	private String storedEmlFilePath, storedTxtFilePath;

	public Email() {
		date= new Date();
		m_message= null;
		bSeen= bOpened= false;
		strSenderAdd= strSubject= strPlainText= strCrpText= "";
		recipientsList= new ArrayList<String>();
		attachedPathsList= new ArrayList<String>();
		attachedToSendPathsList= new ArrayList<String>();
		storedEmlFilePath= storedTxtFilePath= "";
	}
	public Email(Date d) { this(); date= d; }
	public Email(String senderAdd, Date _date, String subject, String plainText, String crpText) {
		m_message= null;
		recipientsList= new ArrayList<String>();
		attachedPathsList= new ArrayList<String>();
		attachedToSendPathsList= new ArrayList<String>();
		storedEmlFilePath= storedTxtFilePath= "";
		setEmail(senderAdd, _date, subject, plainText, crpText);
	}
	public void setEmail(String senderAdd, Date _date, String subject, String plainText, String crpText) {
		strSenderAdd= senderAdd;
		date= _date;
		strSubject= subject;
		strPlainText= plainText;
		strCrpText= crpText;
	}
	/**
	 * Copies references: afterwards both emails share the same recipient and attachment lists, so
	 * editing one changes the other. attachedToSendPathsList is not copied.
	 */
	public void setEmail(Email email) {
		this.m_message= email.m_message;
		this.strSenderAdd= email.strSenderAdd;
		this.date= email.date;
		this.strSubject= email.strSubject;
		this.strPlainText= email.strPlainText;
		this.strCrpText= email.strCrpText;
		this.recipientsList= email.recipientsList;
		this.attachedPathsList= email.attachedPathsList;
		this.storedEmlFilePath= email.storedEmlFilePath;
		this.storedTxtFilePath= email.storedTxtFilePath;
		this.bSeen= email.bSeen;
		this.bOpened= email.bOpened;
	}
	/**
	 * Unlike setEmail(Email), the copy gets its own lists holding the same strings, so later list
	 * edits stay separate; the Message reference is still shared.
	 */
	@Override
	public Email clone() {
		Email email= new Email(strSenderAdd, date, strSubject, strPlainText, strCrpText);
		email.m_message= this.m_message;
		email.recipientsList.addAll(this.recipientsList);
		email.attachedPathsList.addAll(this.attachedPathsList);
		email.attachedToSendPathsList.addAll(this.attachedToSendPathsList);
		email.storedEmlFilePath= this.storedEmlFilePath;
		email.storedTxtFilePath= this.storedTxtFilePath;
		email.bSeen= this.bSeen;
		email.bOpened= this.bOpened;
		return email;
	}
	/**
	 * Assigns new lists instead of clearing, so lists already returned by getters or shared
	 * through setEmail keep their contents.
	 */
	public void reset() {
		m_message= null;
		date= new Date();
		bSeen= bOpened= false;
		strSenderAdd= strSubject= strPlainText= strCrpText= "";
		recipientsList= new ArrayList<String>();
		attachedPathsList= new ArrayList<String>();
		attachedToSendPathsList= new ArrayList<String>();
		storedEmlFilePath= storedTxtFilePath= "";
	}

	public boolean isbSeen() { return bSeen; }
	public void setbSeen(boolean bSeen) { this.bSeen = bSeen; }
	public boolean isbOpened() { return bOpened; }
	public void setbOpened(boolean bOpened) { this.bOpened = bOpened; }

	/**
	 * Rebuilds every field from msg after reset() and throws if From or To is missing. In
	 * multipart content each "attachment" part gets a path under the temp directory, and every
	 * other part overwrites plainText, so the last non-attachment part wins and a non-string part
	 * yields "- Without text -". Single-part plain or HTML content is taken through toString; any
	 * other content type leaves the text empty.
	 */
	public void buildEmail(Message msg, Manipulator p, boolean saveAttachs) throws Exception {
		Configuracion config= p.getConfig();
		reset();
		this.m_message= msg;
		Address adds[]= msg.getFrom();
		if(adds==null) { throw new Exception("No From addr found"); }
		// Only the first From address is kept.
		strSenderAdd= adds[0].toString(); // from address

		adds= msg.getRecipients(Message.RecipientType.TO);
		if(adds==null) { throw new Exception("No To addrs found"); }
		for(int i=0; i < adds.length; i++) recipientsList.add(adds[i].toString());

		strSubject= msg.getSubject();
		Date _date= msg.getSentDate();
		// The date falls back from sent to received to now; it must never stay null because getID,
		// equals and compareTo use it.
		if(_date==null) {
			_date= msg.getReceivedDate();
			if(_date==null) _date= new Date();
		}
		date= _date;
		String ctype= msg.getContentType();
		String plainText= "";
		Multipart mp;
		int count;
		MimeBodyPart mbp;
		String disp, fileName;
		Object o;
		ctype= ctype.toLowerCase();
		if(ctype.contains("multipart")) {
			//Message was delivered in parts
			mp= (Multipart)msg.getContent();
			count= mp.getCount();
			for(int i=0; i < count; i++) {
				mbp= (MimeBodyPart)mp.getBodyPart(i);
				// A part whose disposition cannot be read is skipped entirely, neither as
				// attachment nor as text.
				try { disp= mbp.getDisposition(); }
				catch(Exception e) { continue; }
				if(disp!=null && "attachment".equalsIgnoreCase(disp)) {
					// Attachment
					fileName= mbp.getFileName();
					fileName= Auxiliar.quitaLaMierda(fileName);
					String savedPath= config.getTmpDirPath() + "/" + fileName;
					// The path is recorded even when saveAttachs is false, so callers can inspect
					// attachment names (as isWasEncrypted does) without writing any file.
					if(saveAttachs) mbp.saveFile(savedPath);
					attachedPathsList.add(savedPath);
				}//if
				else {
					if(mbp.getContent() instanceof String) plainText= (String)mbp.getContent();
					else plainText= "- Without text -";
				}//else
			}//for
		} else if(ctype.contains("text/plain") || ctype.contains("text/html")) {
			o= msg.getContent();
			if(o!=null) plainText= o.toString();
		}
		strPlainText= plainText;
	}//buildEmail()

	/**
	 * Builds a fresh MimeMessage: the first part is strPlainText, followed by one part per entry
	 * of attachedToSendPathsList, named after the file's own name. attachedPathsList is not
	 * attached here.
	 */
	public void buildMimeMessage() throws Exception {
		m_message= new MimeMessage(Session.getInstance(System.getProperties()));
		m_message.setFrom(new InternetAddress(strSenderAdd));
		m_message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(getRecipientsAsString()));
		m_message.setSubject(strSubject);
		m_message.setSentDate(date);

		MimeBodyPart mbp1= new MimeBodyPart();
		mbp1.setText(strPlainText);
		Multipart mp= new MimeMultipart();
		mp.addBodyPart(mbp1);

		MimeBodyPart mbp2;
		String file_j;
		File file;
		FileDataSource source;
		for(int j=0; j < attachedToSendPathsList.size(); j++) {
			file_j= attachedToSendPathsList.get(j);
			file= new File(file_j);
			mbp2 = new MimeBodyPart();
			source= new FileDataSource(file);
			mbp2.setDataHandler(new DataHandler(source));
			mbp2.setFileName(file.getName());
			mp.addBodyPart(mbp2);
		}
		m_message.setContent(mp);
	}

	/**
	 * Returns at once without attachments. Each attachment is decrypted in place; on the first
	 * failure all listed attachment files are deleted and the error rethrown. If the first path
	 * ends in att00.dat, its text becomes strCrpText, it is dropped and deleted, and the remaining
	 * files are matched by position to the names between brace markers. Example: att00..att02
	 * leave size 2, so the text must hold exactly two names.
	 */
	public void openEmail(Manipulator p, String trayName) throws Exception {
		File file;
		int i, size= attachedPathsList.size();
		String attachFullPath= null;
		if(size==0) return;

		FileCripter fileCripter= p.getFileCripter();
		Configuracion config= p.getConfig();
		String trayDirPath= config.getTrayDirPath(trayName);
		//Desencripto los adjuntos
		for(i= 0; i < size; i++) {
			attachFullPath= attachedPathsList.get(i);
			try { fileCripter.desencriptarArchivo(attachFullPath); }
			catch(Exception e) {
				// Necesito borrar todos los adjuntos desencriptados
				borrarArchivosAdjuntos();
				throw e;
			}
		}
		attachFullPath= attachedPathsList.get(0);
		// Attachments not produced by adjuntosATmpDir stay decrypted under their current paths and
		// bOpened stays false.
		if(!attachFullPath.endsWith("att00.dat")) return;// No hay adjuntos
		//Primero saco el archivo con el texto plano
		strCrpText= Auxiliar.leeArchivoTexto(attachFullPath);
		//Después renombro los adjuntos y los copio a su directorio final
		attachedPathsList.remove(0);// Lo saco de la lista
		File fileAtt00= new File(attachFullPath);
		fileAtt00.delete();// Y lo borro
		size--;
		List<String> orderSendAttachList= extraerNombreRealesAdjuntos();
		int numOrderSendAttachList= orderSendAttachList.size();
		// Deleting the decrypted files on a count mismatch lets a later receive retry from the
		// server copy.
		if(size != numOrderSendAttachList) {
			// Necesito borrar todos los adjuntos desencriptados (para que intente recibirlo de nuevo)
			borrarArchivosAdjuntos();
			String errormsg= "openEmail(). Attachments number don't match ("+size+" <> "+numOrderSendAttachList+")";
			throw new Exception(errormsg);
		}
		String newAttachName, realAttachPath;
		// Every name is checked before any file is copied: the canonical parent of trayDir/name
		// must be the tray directory itself, so names like "../x" or "sub/x" abort the whole open
		// with nothing moved.
		File trayDir= new File(trayDirPath).getCanonicalFile();
		for(i= 0; i < size; i++) {
			newAttachName= orderSendAttachList.get(i);
			File parent= new File(trayDirPath +"/"+ newAttachName).getCanonicalFile().getParentFile();
			if(parent == null || !parent.equals(trayDir)) {
				borrarArchivosAdjuntos();
				throw new Exception("openEmail(). Invalid attachment name ("+newAttachName+")");
			}
		}
		// Each decrypted temp file is copied to its real name, deleted, and its list entry
		// replaced, so after success attachedPathsList points into the tray directory.
		for(i= 0; i < size; i++) {
			newAttachName= orderSendAttachList.get(i);
			attachFullPath= attachedPathsList.get(i);
			realAttachPath= trayDirPath +"/"+ newAttachName;
			Auxiliar.copiarFicheros(attachFullPath, realAttachPath);
			file= new File(attachFullPath);
			file.delete();
			attachedPathsList.set(i, realAttachPath);
		}
		bOpened= true;
	}//openEmail()

	/**
	 * Deletes the file at each listed path and counts the successful deletes; the list itself is
	 * left unchanged.
	 */
	private int borrarArchivosAdjuntos() {
		int removedCont= 0;
		File file;
		String path;
		int size= attachedPathsList.size();
		for(int i=0; i < size; i++) {
			path= attachedPathsList.get(i);
			file= new File(path);
			boolean removed= file.delete();
			if(removed) removedCont++;
		}
		return removedCont;
	}

	/**
	 * Collects the text between each marker pair in order, stopping at an open marker with no
	 * later close. It also truncates strCrpText at the first open marker, so a second call returns
	 * an empty list. Example: "hi<%%<a.pdf>%%><%%<b.txt>%%>" yields [a.pdf, b.txt] and leaves
	 * "hi".
	 */
	public List<String> extraerNombreRealesAdjuntos() {
		List<String> realNameList= new ArrayList<String>();
		String str= strCrpText;
		int start= str.indexOf(ATTACHBRACE_OPEN);
		int attachStrBraceOpenStrLen= ATTACHBRACE_OPEN.length();
		int startOrg= (start>=0)? start:-1;
		int end;
		while(start >= 0) {
			end= str.indexOf(ATTACHBRACE_CLOSE, start);
			if(end > start) {
				realNameList.add(str.substring(start + attachStrBraceOpenStrLen, end));
				str= str.substring(end+ attachStrBraceOpenStrLen);
			}
			else break;// Una marca de apertura sin cierre detrás
			start= str.indexOf(ATTACHBRACE_OPEN);
		}
		// Si los adjuntos estaban al final del texto se los quitamos
		// (no deberían aparecer al abrirlo)
		if(startOrg >= 0) strCrpText= strCrpText.substring(0, startOrg);
		return realNameList;
	}
	
	/**
	 * True when the first attachment path contains ".dat" and the five characters before it start
	 * with "att". Example: "/tmp/att00.dat" steps back from ".dat" to "att00", giving true.
	 */
	public boolean isWasEncrypted() {
		if(attachedPathsList.isEmpty()) return false;
		String name= attachedPathsList.get(0);
		int offset= name.indexOf(EXTENSIONDAT);
		if(offset < 0) return false;// El primer adjunto no es un .dat
		offset-= 5;
		return name.substring(offset).startsWith("att");
	}

	public List<String> getRecipientsList() throws Exception { return recipientsList; }
	public String getStrSenderAdd(boolean forStoreEmail) {
		String from= strSenderAdd;
		if(forStoreEmail) {
			// Se guarda sin el nombre
			int start= strSenderAdd.indexOf("<");
			int end= strSenderAdd.indexOf(">");
			if(start>=0 && end>start) from= strSenderAdd.substring(start+1, end);
		}
		return from;
	}
	public void setSenderAdd(String senderAdd) { this.strSenderAdd= senderAdd; }
	/**
	 * Joins with commas and no spaces; an empty list gives "".
	 */
	public String getRecipientsAsString() {
		String recipients= "";
		int size= recipientsList.size();
		for(int i=0; i<size; i++) {
			recipients+= recipientsList.get(i);
			if(i<size-1) recipients+= ",";
		}
		return recipients;
	}
	
	/**
	 * Devuelve la fecha del e-mail
	 * */
	public Date getDate() { return date; }
	/**
	 * The ID is the date in epoch milliseconds as a decimal string, so two emails dated in the
	 * same millisecond share an ID.
	 */
	public String getID() { return date.getTime() + ""; }
	public String getSubject() { return strSubject; }
	public String getPlainText() { return strPlainText; }
	/**
	 * Returns true when "html;" appears anywhere after the first "content" in the lowercased text,
	 * as in a raw "Content-Type: text/html; charset=..." header.
	 */
	public boolean isPlainTextIsHTML() {
		String strHTML1= strPlainText.toLowerCase();
		int offset= strHTML1.indexOf("content");
		if(offset >= 0) {
			strHTML1= strHTML1.substring(offset);
			offset= strHTML1.indexOf("html;");
			if(offset >= 0) return true;
		}
		return false;
	}
	public String getCrpText() { return strCrpText; }
	public void setStrPlainText(String strPlainText) { this.strPlainText=strPlainText; }
	public void setStrCrpText(String strCrpText) { this.strCrpText=strCrpText; }
	public void setStrSubject(String subject) { this.strSubject=subject; }

	public List<String> getAttachedPathsList() { return attachedPathsList; }
	public List<String> getAttachedSendPathsList() { return attachedToSendPathsList; }
	public Message getMessage() { return m_message; }
	/**
	 * Matches by suffix and returns the first hit, so "a.txt" also matches ".../data.txt"; null
	 * when nothing matches.
	 */
	public String getAttachFullPath(String name) {
		String attach;
		for(int j=0; j < attachedPathsList.size(); j++) {
			attach= attachedPathsList.get(j);
			if(attach.endsWith(name)) { return attach; }
		}
		return null;
	}
	public boolean removeAttach(String filePath) {
		int offset= attachedPathsList.indexOf(filePath);
		if(offset >= 0) { attachedPathsList.remove(offset); return true; }
		else return false;
	}
	public int getNumAttchments() { return attachedPathsList.size(); }
	
	/**
	 * Rejects exact duplicates and addresses failing Auxiliar.isDireccionEmailValida; the return
	 * value tells whether the address was added.
	 */
	public boolean addRecipient(String strRecipientAddr) {
		if(recipientsList.contains(strRecipientAddr)) return false;
		if(!Auxiliar.isDireccionEmailValida(strRecipientAddr)) return false;
		recipientsList.add(strRecipientAddr);
		return true;
	}
	public boolean addAttachPath(String strAttachPath) {
		if(attachedPathsList.contains(strAttachPath)) return false;
		attachedPathsList.add(strAttachPath);
		return true;
	}
	public int setRecipients(String recipients) {
		recipientsList.clear();
		String[] recipientArray= recipients.split(",|;");
		for(int i=0; i<recipientArray.length; i++)
			addRecipient(recipientArray[i].trim());
		return recipientsList.size();
	}
	public String toString() {
		String str= "";
		str+= "From: " + strSenderAdd + "\n";
		str+= "To: " + getRecipientsAsString() + "\n";
		str+= "Subject: " + strSubject +"\n";
		str+= "Date: "+ Auxiliar.dateToStringHM(date) +"\n";
		str+= "\n### Plain Text ###\n";
		str+= strPlainText;
		str+= "\n\n### Encrypted Text ###\n";
		str+= strCrpText;
		return str;
	}
	public String getSubjectWithDateString() {
		String str= getSubject();
		str+= " "+ Auxiliar.dateToStringHM(date);
		return str;
	}

	/**
	 * Equality depends on the date alone; the cast throws if o is not an Email.
	 */
	public boolean equals(Object o) {
		if(o==null) return false;
		Email email= (Email)o;
		return this.date.equals(email.date);
	}
	
	/**
	 * IDs are compared as strings, which matches numeric order only while both have the same digit
	 * count.
	 */
	public int compareTo(Email email) { return this.getID().compareTo(email.getID()); }
	
	
	// This method has to copy all attachments to TMP folder and encrypting it
	public void adjuntosATmpDir(Configuracion config, FileCripter fileCripter) throws Exception {
		// Reserves att00.dat first in the send list, then copies attachment i to att(i+1) with two
		// digits (two files give att01.dat, att02.dat), appending each original name in markers to
		// strCrpText. att00.dat then receives the whole strCrpText, and every send-list file,
		// att00.dat included, is encrypted. strCrpText keeps the markers afterwards, and a second
		// call appends them again.
		File file;
		String outfilepath;
		int numberOfAttachments;
		String dstDirPath= config.getTmpDirPath();
		//Archivo con extensión .dat de tipo texto que contiene la lista de nombres reales de los adjuntos
		String attd00fpath= dstDirPath +"/"+ "att00" +EXTENSIONDAT;
		attachedToSendPathsList.add(attd00fpath);
		String srcAttpath, dstAttpath;
		for(int i=0; i < attachedPathsList.size(); i++) {
			srcAttpath= attachedPathsList.get(i);
			dstAttpath= dstDirPath +"/"+ String.format("att%02d", i+1) + EXTENSIONDAT;
			Auxiliar.copiarFicheros(srcAttpath, dstAttpath);
			attachedToSendPathsList.add(dstAttpath);
			file= new File(srcAttpath);
			strCrpText+= ATTACHBRACE_OPEN +file.getName()+ ATTACHBRACE_CLOSE;
		}
		// After copy the attachments, then we write the attachments names included in the text as att00.dat
		Auxiliar.escribeArchivoTexto(attd00fpath, strCrpText);
		//Una vez copiados todos los adjuntos en el directorio temporal los encriptamos
		numberOfAttachments= attachedToSendPathsList.size();
		for(int i=0; i < numberOfAttachments; i++) {
			outfilepath= attachedToSendPathsList.get(i);
			fileCripter.encriptarArchivo(outfilepath);
		}
	}//adjuntosATmpDir()

	public String getEmailEmlPath() { return storedEmlFilePath; }
	public String getEmailTxtPath() { return storedTxtFilePath; }
	
	/**
	 * The .eml path is derived if it was never stored; the .txt is removed only when storeToTxt
	 * recorded one, and only the .eml result is returned.
	 */
	public boolean deleteEmail(Configuracion config, String trayName) {
		if(storedEmlFilePath.isEmpty()) storedEmlFilePath= buildEmlFilePath(config, trayName);
		File file;
		System.gc();
		file= new File(storedEmlFilePath);
		boolean removed= file.delete();
		if(!storedTxtFilePath.isEmpty()) {
			file= new File(storedTxtFilePath);
			file.delete();
		}
		return removed;
	}
	/**
	 * Path is tray directory plus formatted date plus cleaned subject; emails with the same date
	 * and subject in one tray map to the same file.
	 */
	private String buildEmlFilePath(Configuracion config, String trayName) {
		String bandejaDirPath= config.getTrayDirPath(trayName);
		String strdate= Auxiliar.dateToStringHMSforFile(date);
		String subject= Auxiliar.quitaLaMierda(strSubject);
		String filepath= bandejaDirPath +"/"+ strdate + subject + EXTENSIONEML;
		return filepath;
	}
	private String buildTxtFilePath(Configuracion config) throws Exception {
		String dirPath= config.getSaveEmailsTextPath();
		String strdate= Auxiliar.dateToStringHMSforFile(date);
		String subject= Auxiliar.quitaLaMierda(strSubject);
		String filepath= dirPath +"/"+ strdate + subject + EXTENSIONTXT;
		return filepath;
	}
	/**
	 * Writes toString() plus the attachment paths and records the path so deleteEmail removes this
	 * file too.
	 */
	public void storeToTxt(Configuracion config) throws Exception {
		String str= toString();
		String filepath= buildTxtFilePath(config);
		String attachPath;
		int numberOfAttachments= attachedPathsList.size();
		if(numberOfAttachments>0) {
			str+= "\n\n### Attachments ###\n";
			for(int i=0; i<numberOfAttachments; i++) {
				attachPath= attachedPathsList.get(i);
				str+= "< "+ attachPath +" >\n";
			}
		}
		Auxiliar.escribeArchivoTexto(filepath, str);
		storedTxtFilePath= filepath;
	}
	public void loadEml(Manipulator p, boolean saveAttachs, String trayName) throws Exception {
		Configuracion config= p.getConfig();
		String emlPath= storedEmlFilePath;
		if(emlPath.isEmpty()) emlPath= buildEmlFilePath(config, trayName);
		File emlFile= new File(emlPath);
		loadEml(emlFile, p, saveAttachs);
	}
	/**
	 * Sets mail.host and the smtp transport in the global system properties before asking for the
	 * default session, which javax.mail creates only once. bSeen and the canonical stored path are
	 * set only after the message is parsed and built without error.
	 */
	public void loadEml(File emlFile, Manipulator p, boolean saveAttachs) throws Exception {
		Configuracion config= p.getConfig();
		if(!(emlFile.exists() && emlFile.isFile())) throw new Exception("loadEml("+ emlFile.getCanonicalPath() +") no es el archivo buscado");
		Properties props = System.getProperties();
		props.put("mail.host", config.getSendMailServer());
		props.put("mail.transport.protocol", "smtp");
		Session sesion= Session.getDefaultInstance(props, null);
		InputStream is= new FileInputStream(emlFile);
		try {
			Message m= new MimeMessage(sesion, is);
			buildEmail(m, p, saveAttachs);
			bSeen= true;
			storedEmlFilePath= emlFile.getCanonicalPath();
		} finally { is.close(); }
	}//loadEml()
	/**
	 * Overwrites any existing file at the stored or derived path.
	 */
	public void storeToEml(Configuracion config, String trayName) throws Exception {
		if(m_message==null) throw new Exception("Email.storeToEml(). m_message==null");
		if(storedEmlFilePath.isEmpty()) storedEmlFilePath= buildEmlFilePath(config, trayName);
		File emlfile= new File(storedEmlFilePath);
		FileOutputStream os= new FileOutputStream(emlfile);
		try {
			m_message.writeTo(os);
			os.flush();
		} finally { os.close(); }
	}
}
