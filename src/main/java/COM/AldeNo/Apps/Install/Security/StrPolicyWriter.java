package COM.AldeNo.Apps.Install.Security;

import COM.AldeNo.Util.ftUtil;

import java.util.Date;
import java.util.List;

public class StrPolicyWriter implements ICSPolicyWriter {
	private StringBuffer _sbf = new StringBuffer();

	@Override
	public void write(CSCodeBase cb) {
		_sbf.append(CSSecMessages.newline);
		_sbf.append(cb.getComment());
		_sbf.append(CSSecMessages.newline);
		_sbf.append(cb.getGrant());
		_sbf.append(CSSecMessages.space);
		if (cb.getURL() != null) {
		}
		_sbf.append(CSSecMessages.openbrace);
		_sbf.append(CSSecMessages.newline);

		List plist = cb.getAllPermissions();
		int plen = plist.size();

		for (int i = 0; i < plen; i++) {
			CSPermission p = (CSPermission) plist.get(i);
			p.write(this);
		}

		_sbf.append(CSSecMessages.closebrace);
		_sbf.append(CSSecMessages.semicolon);
		_sbf.append(CSSecMessages.newline);
	}

	@Override
	public void write(CSPermission p) {
		String comment = p.getComment();
		if (ftUtil.goodString(comment)) {
			_sbf.append(CSSecMessages.newline);
			_sbf.append(CSSecMessages.tab);
			_sbf.append(comment);
			_sbf.append(CSSecMessages.newline);
		}
		_sbf.append(CSSecMessages.tab);
		_sbf.append(CSSecMessages.PERMISSION);
		_sbf.append(CSSecMessages.space);
		_sbf.append(p.getType());
		_sbf.append(CSSecMessages.space);
		String target = p.getTarget();
		if (ftUtil.goodString(target)) {
			_sbf.append(CSSecMessages.quote);
			_sbf.append(target);
			_sbf.append(CSSecMessages.quote);
			_sbf.append(CSSecMessages.space);
		}
		String actions = p.getActions();
		if (ftUtil.goodString(actions)) {
			if (ftUtil.goodString(target)) {
				_sbf.append(CSSecMessages.comma);
			}
			_sbf.append(CSSecMessages.space);
			_sbf.append(CSSecMessages.quote);
			_sbf.append(actions);
			_sbf.append(CSSecMessages.quote);
		}
		_sbf.append(CSSecMessages.semicolon);
		_sbf.append(CSSecMessages.newline);
	}

	@Override
	public void write(CSPolicyFile f) {
		_sbf.append(f.getHeader());
		_sbf.append(CSSecMessages.newline);
		_sbf.append(CSSecMessages.comments);
		_sbf.append("Generate on");
		_sbf.append(new Date().toString());
		_sbf.append(CSSecMessages.newline);
		_sbf.append(CSSecMessages.comments);
		_sbf.append("DO NOT EDIT");
		_sbf.append(CSSecMessages.newline);

		List cblist = f.getAllCodeBases();
		int cblen = cblist.size();

		for (int i = 0; i < cblen; i++) {
			CSCodeBase cb = (CSCodeBase) cblist.get(i);
			cb.write(this);
		}
		_sbf.append(CSSecMessages.newline);
		_sbf.append(f.getTail());
	}

	@Override
	public String getContents() {
		return _sbf.toString();
	}
}
