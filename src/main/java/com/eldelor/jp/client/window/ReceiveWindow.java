package com.eldelor.jp.client.window;

import com.eldelor.jp.client.log.XLogger;
import com.eldelor.jp.client.message.MessageBox;
import com.eldelor.jp.client.message.MessageMgr;
import com.eldelor.jp.client.message.XmlConstant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.border.TitledBorder;

public class ReceiveWindow implements MouseListener{
	private ReceiveThread 	receiveThread = null;
	private Thread 			m_thread = null;
	public XmlConstant		cont = null;
	public String			url = "";
	public String			unikey = "";
	public String			to_id = "";
	public XLogger			logger = null;
	public String			lang = "";
	public String			encSign = "";
	public MessageMgr 		langMgr = null;
	public JProgressBar 	progBar;
	private static Class 	m_class = null;
	public JTextArea 		sendMsg = null;
	public JLabel			percentLabel = null;
	public JLabel 			sendMsgLb = null;
	public JWindow			win = null;
	public JFrame			frame = null;
	int 					width = 340;
	int 					height = 160;
	boolean 				sendStatus = false;
	boolean 				paused = false;
	public int 				pos = 0;
	public String			rcvStatus = "false";
	
	Color red = new Color(214,12,8);
	Color red2 = new Color(156,30,30);
	Color blue = new Color(41,121,181);
	Color dark = new Color(41,36,41);
	Color white = new Color(252,252,252);
	Color gray = new Color(239,239,247);
	Color gray2 = new Color(217,218,219);
	Color gray3 = new Color(230,234,238);
	
	/**
	// main生成子
	*/
	
	public ReceiveWindow() {
		langMgr = new MessageMgr();
		doModal();
		win.setVisible(true);
	}

	/**
	// 生成子
	* @param url
	* @param unikey
	* @param to_id
	* @param logger
	* @param langMgr
	* @param lang
	*/
	public ReceiveWindow(String url, String unikey, String to_id, XLogger logger, MessageMgr langMgr, String lang) {
		this.url = url;
		this.unikey = unikey;
		this.to_id = to_id;
		this.logger = logger;
		this.lang = lang;
		this.langMgr = langMgr;
	
	}
	
	/**
	// 受信
	* @return String rcvStatus
	* @throws Exception
	* @throws IOException
	*/
	public String rcvXmlFile() throws IOException, Exception {
		// Each call builds a fresh frame and window and replaces progBar, percentLabel and
		// sendMsgLb, so ReceiveThread must use this object only after this call has run.
		doModal();

		// スレッド新規
		receiveThread = new ReceiveThread(this);
		
		// スレッド生成
		m_thread = new Thread(receiveThread);
		
		// スレッド開始
		m_thread.start();
		
		// スレッド終了まで待機
		while(m_thread.isAlive()){
			try{
				Thread.sleep(1000);
			}catch (InterruptedException ie){			
				throw ie;
			}
		}
		// stop() is called even after the thread has already finished; stopping a dead thread has
		// no effect, so this is harmless.
		stop();
		doModalClose();
		
		System.gc();
		
		// Returns whatever string the worker left in rcvStatus, or "false" if it never changed it.
		return rcvStatus;
	}
	
	/**
	// modalウィンドウ生成
	*/
	public void doModal() {
		frame = new JFrame();
		frame.setUndecorated(true);
		frame.setVisible(true);
		
		// ウィンドウ生成
		win = new JWindow(frame);
		win.setVisible(true);
		
		// ウィンドウ一番上に表示
		win.setAlwaysOnTop(true);
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		// The window sits one fifth across and one quarter down the free space, not centred. With
		// a 1920x1080 screen this gives x = (1920-340)/5 = 316 and y = (1080-160)/4 = 230.
		int x = (screen.width - width) / 5;
		int y = (screen.height - height) / 4;
		
		// ウィンドウ位置設定
		win.setBounds(x, y, width, height);
		
		// プログレスバー
		progBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progBar.setString("");
		progBar.setStringPainted(true);
		progBar.setForeground(blue);
		progBar.setBackground(new Color(209,224,240));
		progBar.setBorder(BorderFactory.createLineBorder(gray2,0));
		progBar.setBorderPainted(true);
	
		// ウィンドウ レイアウト設定
		win.setLayout(new BorderLayout());
		
		// ウィンドウ 背景色設定
		win.setBackground(gray);
			
		// ウィンドウ 各パネル生成いろいろ					
		win.add(getTopPanel(), BorderLayout.NORTH);		
		win.add(getCenterPanel(), BorderLayout.CENTER);		
		win.add(getSouthPanel(), BorderLayout.SOUTH);	
		
		// KeyEvent
		win.setFocusableWindowState(true);
		win.setFocusable(true);
		// Escape works only while the window has keyboard focus, which is why the window is made
		// focusable above.
		win.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e) {
				int keyCode = e.getKeyCode();
				
				if (keyCode == KeyEvent.VK_ESCAPE) {
					// Key 1037 is shown when no worker thread has been started, for example when
					// the window was built by the no-argument constructor.
					if(m_thread == null){
						MessageBox.AfxMessage(langMgr.getMessage(lang, "1037"), langMgr.getMessage(lang, "Title"), 1);
					}else{
						// Quitting is offered only once sendStatus is true; before that, the key
						// 1036 message is shown instead.
						if(isSendStatus() == false){
							MessageBox.AfxMessage(langMgr.getMessage(lang, "1036"), langMgr.getMessage(lang, "Title"), 1);
						}else{
							// The thread waits at its next progress step while the question is open.
							setPaused(true);
					    	int retval = MessageBox.AfxConfirmMessage("Are you sure you want to quit?");
					    	
							// A return value of 0 means the user confirmed quitting.
							if(retval == 0){ // yes
								// スレッドストップ
								stop();
								// モーダルクローズ
								doModalClose();
							}else{ // no
								// スレッドレジューム
								setPaused(false);
							}
						}
					}					
				}				
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}});
	}
	
	/**
	// modalウィンドウ クローズ
	*/
	private void doModalClose() {
		// The owner frame is disposed after the window, because doModal always creates both.
		win.setVisible(false);
		win.dispose();
		frame.dispose();
	}
	
	/**
	// top panel 生成
	* @return JPanel
	*/
	public  JPanel getTopPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(200, 30));
		panel.setBackground(new Color(209,224,240));
		panel.setForeground(new Color(209,224,240));
		
		TitledBorder title = new TitledBorder(BorderFactory.createLineBorder(gray2));
		panel.setBorder(title);
		
		JLabel label = new JLabel();		
		// If the named font is not installed, Java falls back to the default font.
		label.setFont(new Font("Arial 굴림체", Font.BOLD, 15));
		label.setText(" In progress security");
		label.setPreferredSize(new Dimension(270,25));
		label.setForeground(blue);
		
		JPanel ePanel = new JPanel(new BorderLayout());
		ePanel.setPreferredSize(new Dimension(20,30));
		ePanel.setBackground(new Color(209,224,240));
		
		panel.add(ePanel,BorderLayout.EAST);	
		panel.add(label, BorderLayout.CENTER);	
		
		return panel;
	}

	/**
	// center panel 生成
	* @return JPanel
	*/
	public  JPanel getCenterPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		TitledBorder title = new TitledBorder(BorderFactory.createLineBorder(gray3));
		panel.setBorder(title);
		
		panel.setPreferredSize(new Dimension(200, 30));		
		panel.setBackground(white);
		
		sendMsgLb = new JLabel();
		sendMsgLb.setPreferredSize(new Dimension(200,59));		
		sendMsgLb.setForeground(Color.darkGray);
		sendMsgLb.setFont(new Font("Arial 굴림체", Font.PLAIN, 12));
		
		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(200,18));
		
		JLabel labele = new JLabel();
		labele.setPreferredSize(new Dimension(2,2));
		
		JLabel labelw = new JLabel();
		labelw.setPreferredSize(new Dimension(2,2));
		
		panel.add(sendMsgLb,BorderLayout.NORTH);
		panel.add(labele,BorderLayout.WEST);
		panel.add(getProgressPanel(), BorderLayout.CENTER);		
		panel.add(labelw,BorderLayout.EAST);
		panel.add(label,BorderLayout.SOUTH);
		
		return panel;
	}	
	
	/**
	// south panel 生成
	* @return JPanel
	*/
	public  JPanel getSouthPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		percentLabel = new JLabel();
		
		percentLabel.setFont(new Font("Arial 굴림체", Font.BOLD, 12));
		percentLabel.setForeground(Color.RED);
		
		TitledBorder title = new TitledBorder(BorderFactory.createLineBorder(gray2));
		panel.setBorder(title);
		
		panel.setPreferredSize(new Dimension(200, 25));		
		panel.setBackground(white);		
		
		panel.add(percentLabel, BorderLayout.EAST);
		
		return panel;
	}
	
	/**
	// progressbar panel 生成いろいろ
	* @return JPanel
	*/
	public  JPanel getProgressPanel() {
		JPanel panel = new JPanel(new BorderLayout());
			
		panel.add(progBar, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(340, 20));
		
		return panel;
	}
	
	/**
	// 自分のクラスを返す
	*/
	private static Class getMyClass() {
		// Looks the class up by its full name. If the class or package is renamed, this lookup
		// fails and null is returned.
		try {
			m_class = Class.forName("com.eldelor.jp.client.window.ReceiveWindow");
			
		} catch(Exception e){
			e.printStackTrace();		
			return null;
		}
		
		return m_class;
	}
	
	/**
	 * RetImage
	// @param name
	// @return ImageIcon
	*/
	public static ImageIcon getMapImage(String name){
		Class cls = getMyClass();
		// The image path is resolved relative to this class's package.
		URL imageUrl = cls.getResource("images/"+name);
		ImageIcon icon = new ImageIcon(imageUrl);

		return icon;
	}
	
	/**
	// プログレス　ポジションバーにセット
	* @param val
	*/
	public void setProgress(int val) {
		// The receive thread waits here, before it touches any Swing component, while a cancel question is open.
		synchronized(this) {
			while(paused) {
				try {
					wait();
				}catch (InterruptedException ie) {
				}
			}
		}
		// pos keeps the raw value even when it goes past 100, while the label is capped at 100%.
		pos = val;
		
		progBar.setValue(pos);

		// The label always shows the raw value out of 100, even when setProgressRange has set a
		// different maximum for the bar.
		if(val >= 100){
			setPercentLabel(100);
		}else{
			setPercentLabel(val);
		}
	}
	
	/**
	// プログレス　ポジションバーから取得
	* @return pos
	*/
	public int getProgress()
	{
		return pos;
	}
	
	/**
	// プログレス　ポジション最大値をセット
	* @param max
	*/
	public void setProgressRange(int max) {       	
		// Set this range only after doModal, because doModal replaces progBar with a new bar that
		// has a maximum of 100.
		progBar.setMinimum(0);
    	progBar.setMaximum(max);
    }
	
	/**
	// send status 取得
	* @return sendStatus
	*/
	public boolean isSendStatus() {
		return sendStatus;
	}

	/**
	// send status setting
	* @param sendStatus
	*/
	public void setSendStatus(boolean sendStatus) {
		this.sendStatus = sendStatus;
	}

	/**
	// スレッドストップ
	*/
	public void stop(){	
		// Throws NullPointerException if no worker thread was ever started.
		m_thread.stop();
		setPaused(false);
	}

	/**
	// Holds the receive thread at its next setProgress (true) or lets it go on (false).
	* @param paused
	*/
	synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	/**
	// receivePercent With String Setting	
	* @param percent
	*/
	private void setPercentLabel(int percent) {
		percentLabel.setText(percent+ "%");
	}
	
	/**
	// status message label 設定
	* @param msg
	*/
	public void setStatusMessage(String msg) {
		sendMsgLb.setText("  " + msg);
	}

	/**
	// status message label 設定 with 言語別
	* @param key
	*/
	public void setStatusMapMessage(String key) {
		// Prefixed with two spaces to inset the text from the panel border, the same as
		// setStatusMessage.
		sendMsgLb.setText("  " + langMgr.getMessage(lang, key));
	}
	
	/**
	// mouse click event
	* @param e
	*/
	public void mouseClicked(MouseEvent e) {
	}

	/**
	// mouse enter event
	* @param e
	*/
	public void mouseEntered(MouseEvent e) {
	}

	/**
	// mouse exit event
	* @param e
	*/
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	// mouse pressed event
	* @param e
	*/
	public void mousePressed(MouseEvent e) {
		// This window is never added as a mouse listener to any component, so this handler runs
		// only if a caller registers it.
		if(m_thread != null){
			if(isSendStatus()){
				// The thread waits at its next progress step while the question is open.
				setPaused(true);
		    	int retval = MessageBox.AfxConfirmMessage("Are you sure you want to quit?");
		    	
				if(retval == 0){ // yes
					// スレッドストップ
					stop();
					// モーダルクローズ
					doModalClose();
				}else{ // no
					// スレッドレジューム
					setPaused(false);
				}
			}else{
				MessageBox.AfxMessage(langMgr.getMessage(lang, "1036"), langMgr.getMessage(lang, "Title"), 1);
			}
		}else{
			MessageBox.AfxMessage(langMgr.getMessage(lang, "1037"), langMgr.getMessage(lang, "Title"), 1);
		}
	}

	/**
	// mouse released event
	* @param e
	*/
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		ReceiveWindow win = new ReceiveWindow();
		win.setProgress(70);
		win.setStatusMessage("Downloading the e-Document in progress");
	}
}
